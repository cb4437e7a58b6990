package net.welmevik.service.billing;

/**
 * アプリ内課金(in-app billing v2)で使う定数
 */
public class Constants {

	/** 購入状態 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int index) {
			return PurchaseState.values()[index];
		}

		public static int toInt(PurchaseState purchaseState) {
			return purchaseState.ordinal();
		}
	}

	/** ストアからの応答コード */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	// ストアのサービスとブロードキャストのアクション
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// リクエストのキーと値
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String API_VERSION = "2";

	// 応答のキー
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

	// ブロードキャストのエクストラ
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
}
