package net.welmevik.service.billing;

import android.app.Activity;
import android.os.Handler;

import net.welmevik.service.billing.Constants.PurchaseState;
import net.welmevik.service.billing.Constants.ResponseCode;
import net.welmevik.service.billing.WelmevikBillingService.RequestPurchase;
import net.welmevik.service.billing.WelmevikBillingService.RestoreTransactions;

/**
 * 課金の結果を受け取る画面側のコールバック。
 * ResponseHandler から呼ばれ、各コールバックは Handler のスレッドで実行されます。
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	/**
	 * @param activity 結果を受け取る画面
	 * @param handler コールバックを実行するスレッドの Handler
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String productId, String orderId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void postBillingSupported(final boolean supported, final String type) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported, type);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String productId, final String orderId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, productId, orderId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
