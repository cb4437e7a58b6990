package net.welmevik.service.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.service.billing.Constants.PurchaseState;

/**
 * 購入履歴と購入済み商品を保存するデータベース
 * <ul>
 *   <li>history: 注文ごとの購入状態の履歴</li>
 *   <li>purchased: 商品ごとの購入数(購入数が0の商品は行がありません)</li>
 * </ul>
 */
public class PurchaseDatabase {
	private static final String TAG = "PurchaseDatabase";

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String HISTORY_TABLE = "history";
	private static final String HISTORY_ORDER_ID = "_id";
	private static final String HISTORY_STATE = "state";
	private static final String HISTORY_PRODUCT_ID = "product_id";
	private static final String HISTORY_PURCHASE_TIME = "purchase_time";
	private static final String HISTORY_DEVELOPER_PAYLOAD = "developer_payload";

	private static final String PURCHASED_TABLE = "purchased";
	private static final String PURCHASED_PRODUCT_ID = "_id";
	private static final String PURCHASED_QUANTITY = "quantity";

	private final SQLiteDatabase mDb;

	/** 購入履歴の1件 */
	public class PurchasedData {
		public String orderId;
		public PurchaseState state;
		public String productId;
		public long purchaseTime;
		public String developerPayload;

		public void allPrint() {
			FmaLogger.put(Level.DEBUG, TAG, "  orderId: " + orderId + ", state: " + state + ", productId: " + productId
					+ ", purchaseTime: " + purchaseTime + ", developerPayload: " + developerPayload);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (" + HISTORY_ORDER_ID + " TEXT PRIMARY KEY, "
					+ HISTORY_STATE + " INTEGER, " + HISTORY_PRODUCT_ID + " TEXT, "
					+ HISTORY_PURCHASE_TIME + " INTEGER, " + HISTORY_DEVELOPER_PAYLOAD + " TEXT)");
			db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (" + PURCHASED_PRODUCT_ID + " TEXT PRIMARY KEY, "
					+ PURCHASED_QUANTITY + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public PurchaseDatabase(Context context) {
		mDb = new DatabaseHelper(context).getWritableDatabase();
	}

	public void close() {
		mDb.close();
	}

	/**
	 * 購入済みの商品(列 _id = 商品ID, quantity)
	 */
	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_TABLE, new String[] {PURCHASED_PRODUCT_ID, PURCHASED_QUANTITY},
				null, null, null, null, null);
	}

	/**
	 * 商品の購入履歴
	 */
	public ArrayList<PurchasedData> getPurchaseHistorySelectByProdutId(String productId) {
		ArrayList<PurchasedData> list = new ArrayList<PurchasedData>();
		Cursor c = mDb.query(HISTORY_TABLE, null, HISTORY_PRODUCT_ID + " = ?", new String[] {productId},
				null, null, HISTORY_PURCHASE_TIME);
		while (c.moveToNext()) {
			PurchasedData pd = new PurchasedData();
			pd.orderId = c.getString(c.getColumnIndexOrThrow(HISTORY_ORDER_ID));
			pd.state = PurchaseState.valueOf(c.getInt(c.getColumnIndexOrThrow(HISTORY_STATE)));
			pd.productId = c.getString(c.getColumnIndexOrThrow(HISTORY_PRODUCT_ID));
			pd.purchaseTime = c.getLong(c.getColumnIndexOrThrow(HISTORY_PURCHASE_TIME));
			pd.developerPayload = c.getString(c.getColumnIndexOrThrow(HISTORY_DEVELOPER_PAYLOAD));
			list.add(pd);
		}
		c.close();
		return list;
	}

	/**
	 * 注文の状態を記録し、商品の購入数(PURCHASED の注文の数)を更新します。
	 * @return 商品の購入数
	 */
	public synchronized int updatePurchase(String orderId, String productId, PurchaseState state,
			long purchaseTime, String developerPayload) {
		FmaLogger.put(Level.DEBUG, TAG, "updatePurchase() " + productId + ": " + state);
		ContentValues history = new ContentValues();
		history.put(HISTORY_ORDER_ID, orderId);
		history.put(HISTORY_STATE, PurchaseState.toInt(state));
		history.put(HISTORY_PRODUCT_ID, productId);
		history.put(HISTORY_PURCHASE_TIME, purchaseTime);
		history.put(HISTORY_DEVELOPER_PAYLOAD, developerPayload);
		mDb.replace(HISTORY_TABLE, null, history);

		Cursor c = mDb.query(HISTORY_TABLE, new String[] {HISTORY_ORDER_ID},
				HISTORY_PRODUCT_ID + " = ? AND " + HISTORY_STATE + " = ?",
				new String[] {productId, Integer.toString(PurchaseState.toInt(PurchaseState.PURCHASED))},
				null, null, null);
		int quantity = c.getCount();
		c.close();

		if (quantity == 0) {
			mDb.delete(PURCHASED_TABLE, PURCHASED_PRODUCT_ID + " = ?", new String[] {productId});
		} else {
			ContentValues purchased = new ContentValues();
			purchased.put(PURCHASED_PRODUCT_ID, productId);
			purchased.put(PURCHASED_QUANTITY, quantity);
			mDb.replace(PURCHASED_TABLE, null, purchased);
		}
		return quantity;
	}
}
