package net.welmevik.service.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.service.billing.Constants.PurchaseState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ストアからのブロードキャストを受け取ります。
 * <ul>
 *   <li>IN_APP_NOTIFY: 購入情報をストアに問い合わせる</li>
 *   <li>PURCHASE_STATE_CHANGED: 注文ごとの購入状態を記録して画面に知らせる</li>
 * </ul>
 */
public class BillingReceiver extends BroadcastReceiver {
	private static final String TAG = "BillingReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		FmaLogger.put(Level.DEBUG, TAG, "onReceive() " + action);
		if (Constants.ACTION_NOTIFY.equals(action)) {
			WelmevikBillingService billingService = new WelmevikBillingService();
			billingService.setContext(context.getApplicationContext());
			billingService.getPurchaseInformation(new String[] {intent.getStringExtra(Constants.NOTIFICATION_ID)});
		} else if (Constants.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(context, intent.getStringExtra(Constants.INAPP_SIGNED_DATA));
		}
	}

	private void purchaseStateChanged(Context context, String signedData) {
		FmaLogger.put(Level.DEBUG, TAG, "purchaseStateChanged()");
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(context, PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getString("orderId"),
						order.getLong("purchaseTime"), order.optString("developerPayload", null));
			}
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
	}
}
