/*
 * Offers a purchase through WelmevikBillingService. onCreate creates the service, gives it this
 * activity as its context, wires the purchase button and checks subscription support, showing a
 * dialog by ID when support is missing. onDestroy unbinds the same service instance.
 */
package net.welmevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.service.billing.WelmevikBillingService;

public class PurchaseActivity extends Activity {
	/** TAG */
	private final String TAG =
	    "PurchaseActivity";
    // Dialog IDs used to identify which dialog to show.
    /** Billingが使えない場合 */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /** 定期購入が使えない場合 */
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmaLogger.put(Level.DEBUG, TAG, "onCreate()");
		
		Window w = getWindow();
		// requestFeature must come before setContentView, while setFeatureDrawableResource is
		// applied after it, which fixes this order.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.purchase);

		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
		
		// dbs is set here before the button is wired, because the click listener and onDestroy
		// both use it.
		dbs = new WelmevikBillingService();
		dbs.setContext(this);

		//登録ボタン
		Button btn = (Button)findViewById(R.id.purchase_button_subscription);
		btn.setOnClickListener(registButtonListener);
		
    	//定期購入(subs)の有効性チェック
    		if (dbs.checkBillingSupported("subs") == false) {
    			showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
    			FmaLogger.put(Level.DEBUG, TAG, 
    				"  checkBillingSupported() is false");	
    		}else {
    			FmaLogger.put(Level.DEBUG, TAG, 
				"  checkBillingSupported() is true");	
    		}
	}
	
	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy() {
		//ServiceのUnbind
		dbs.unbind();
		
		super.onDestroy();
	}
	
	/** 登録ボタンのリスナー */
	View.OnClickListener registButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FmaLogger.put(Level.DEBUG, TAG, 
					"  onClick()");	
			// Fixed product arguments are passed; a false return shows the billing-unsupported
			// dialog, and a true one is only logged.
			if (!dbs.requestPurchase("test001", "inapp", "")) {
				FmaLogger.put(Level.DEBUG, TAG, 
					"  mBillingService.requestPurchase is false");	
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}else {
				FmaLogger.put(Level.DEBUG, TAG, 
					"  mBillingService.requestPurchase is true");		
			}
		}
	};
	
    /**
     * Shared by onCreate, the click listener and onDestroy; it is null until onCreate runs.
     */
    private WelmevikBillingService dbs;

}
