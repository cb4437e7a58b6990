package net.welmevik.service.billing;

import android.content.Context;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.service.billing.Constants.PurchaseState;
import net.welmevik.service.billing.Constants.ResponseCode;
import net.welmevik.service.billing.WelmevikBillingService.RequestPurchase;
import net.welmevik.service.billing.WelmevikBillingService.RestoreTransactions;

/**
 * ストアからの応答を、登録された PurchaseObserver に渡します。
 */
public class ResponseHandler {
	private static final String TAG = "ResponseHandler";

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		FmaLogger.put(Level.DEBUG, TAG, "register()");
		sPurchaseObserver = observer;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		FmaLogger.put(Level.DEBUG, TAG, "checkBillingSupportedResponse() " + type + ": " + supported);
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported, type);
		}
	}

	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		FmaLogger.put(Level.DEBUG, TAG, "responseCodeReceived() " + request.mProductId + ": " + responseCode);
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		FmaLogger.put(Level.DEBUG, TAG, "responseCodeReceived() restore: " + responseCode);
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * 購入状態の変化をデータベースに記録してから、画面に知らせます。
	 */
	static synchronized void purchaseResponse(Context context, PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		FmaLogger.put(Level.DEBUG, TAG, "purchaseResponse() " + productId + ": " + purchaseState);
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, orderId, quantity, purchaseTime,
					developerPayload);
		}
	}
}
