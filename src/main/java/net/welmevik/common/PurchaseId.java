package net.welmevik.common;

import android.content.Context;

import net.welmevik.common.FmaLogger.Level;

/**
 * サーバーが発行した購入IDを、商品ごとにプリファレンスへ保存します。
 */
public class PurchaseId {

	private static final String TAG = "PurchaseId";

	public static void storePurchaseId(Context context, String productId, String purchaseId) {
		FmaLogger.put(Level.DEBUG, TAG, "storePurchaseId()");

		PreferenceCtl.setData(context, Constants.PREF_KEY_PRODUCT_ID + productId, purchaseId);
	}
}
