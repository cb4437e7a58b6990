package net.welmevik.service.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.LinkedList;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.service.billing.Constants.ResponseCode;

/**
 * ストア(Google Play)のアプリ内課金サービスとの接続。
 * 接続前のリクエストは接続まで待たせ、応答は ResponseHandler に渡します。
 */
public class WelmevikBillingService implements ServiceConnection {
	private static final String TAG = "WelmevikBillingService";

	private static final SecureRandom RANDOM = new SecureRandom();

	private Context mContext;
	private IMarketBillingService mService;
	private boolean mBound;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * ストアへのリクエスト
	 */
	abstract class BillingRequest {
		/**
		 * 接続済みならすぐ送り、未接続なら接続を始めて待たせます。
		 * @return false: ストアに接続できない
		 */
		boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		void run() {
			try {
				Bundle response = mService.sendBillingRequest(makeRequest());
				handleResponse(response, ResponseCode.valueOf(response.getInt(Constants.BILLING_RESPONSE_RESPONSE_CODE)));
			} catch (Exception e) {
				FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
				e.printStackTrace();
			}
		}

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Constants.BILLING_REQUEST_METHOD, method);
			request.putString(Constants.BILLING_REQUEST_API_VERSION, Constants.API_VERSION);
			request.putString(Constants.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		abstract Bundle makeRequest();

		abstract void handleResponse(Bundle response, ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		final String mType;

		CheckBillingSupported(String type) {
			mType = type;
		}

		@Override
		Bundle makeRequest() {
			Bundle request = makeRequestBundle(Constants.CHECK_BILLING_SUPPORTED);
			request.putString(Constants.BILLING_REQUEST_ITEM_TYPE, mType);
			return request;
		}

		@Override
		void handleResponse(Bundle response, ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK, mType);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mProductType;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String productType, String developerPayload) {
			mProductId = productId;
			mProductType = productType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		Bundle makeRequest() {
			Bundle request = makeRequestBundle(Constants.REQUEST_PURCHASE);
			request.putString(Constants.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Constants.BILLING_REQUEST_ITEM_TYPE, mProductType);
			request.putString(Constants.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			return request;
		}

		@Override
		void handleResponse(Bundle response, ResponseCode responseCode) {
			PendingIntent purchaseIntent = response.getParcelable(Constants.BILLING_RESPONSE_PURCHASE_INTENT);
			if (purchaseIntent != null) {
				startBuyPageActivity(purchaseIntent);
			}
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		Bundle makeRequest() {
			Bundle request = makeRequestBundle(Constants.RESTORE_TRANSACTIONS);
			request.putLong(Constants.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			return request;
		}

		@Override
		void handleResponse(Bundle response, ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	class GetPurchaseInformation extends BillingRequest {
		final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		Bundle makeRequest() {
			Bundle request = makeRequestBundle(Constants.GET_PURCHASE_INFORMATION);
			request.putLong(Constants.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			request.putStringArray(Constants.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return request;
		}

		@Override
		void handleResponse(Bundle response, ResponseCode responseCode) {
			FmaLogger.put(Level.DEBUG, TAG, "GetPurchaseInformation: " + responseCode);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported(String type) {
		FmaLogger.put(Level.DEBUG, TAG, "checkBillingSupported() " + type);
		return new CheckBillingSupported(type).runRequest();
	}

	public boolean requestPurchase(String productId, String type, String developerPayload) {
		FmaLogger.put(Level.DEBUG, TAG, "requestPurchase() " + productId);
		return new RequestPurchase(productId, type, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		FmaLogger.put(Level.DEBUG, TAG, "restoreTransactions()");
		return new RestoreTransactions().runRequest();
	}

	/**
	 * ストアから IN_APP_NOTIFY で知らされた購入情報を取り寄せます。
	 */
	boolean getPurchaseInformation(String[] notifyIds) {
		FmaLogger.put(Level.DEBUG, TAG, "getPurchaseInformation()");
		return new GetPurchaseInformation(notifyIds).runRequest();
	}

	public void unbind() {
		FmaLogger.put(Level.DEBUG, TAG, "unbind()");
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
		mService = null;
	}

	private boolean bindToMarketBillingService() {
		FmaLogger.put(Level.DEBUG, TAG, "bindToMarketBillingService()");
		if (mBound) {
			return true;
		}
		try {
			mBound = mContext.bindService(new Intent(Constants.MARKET_BILLING_SERVICE_ACTION), this,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
		return mBound;
	}

	/**
	 * ストアの購入画面を開きます。結果は ACTIVITY_REQ_CODE_GOOGLE_PLAY で呼び出し元に戻ります。
	 */
	private void startBuyPageActivity(PendingIntent pendingIntent) {
		FmaLogger.put(Level.DEBUG, TAG, "startBuyPageActivity()");
		try {
			((Activity) mContext).startIntentSenderForResult(pendingIntent.getIntentSender(),
					net.welmevik.common.Constants.ACTIVITY_REQ_CODE_GOOGLE_PLAY, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		FmaLogger.put(Level.DEBUG, TAG, "onServiceConnected()");
		mService = IMarketBillingService.Stub.asInterface(service);
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		FmaLogger.put(Level.DEBUG, TAG, "onServiceDisconnected()");
		mService = null;
	}
}
