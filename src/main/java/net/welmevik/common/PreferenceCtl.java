package net.welmevik.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリの設定値をプリファレンスに保存します。
 */
public class PreferenceCtl {

	private static final String TAG = "PreferenceCtl";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 値を取得します。
	 * @return 保存された値, 無い場合はnull
	 */
	public static String getData(Context context, String key) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "getData() key=>" + key);
		return getPreferences(context).getString(key, null);
	}

	/**
	 * 値を保存します。
	 */
	public static void setData(Context context, String key, String value) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "setData() key=>" + key);
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 値の存在判定
	 */
	public static boolean isExist(Context context, String key) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "isExist() key=>" + key);
		return getPreferences(context).contains(key);
	}

	/**
	 * 値を削除します。
	 */
	public static void delete(Context context, String key) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "delete() key=>" + key);
		getPreferences(context).edit().remove(key).commit();
	}
}
