package net.welmevik.common;

import android.content.Context;
import android.os.Build;

import net.welmevik.common.FmaLogger.Level;
import net.welmevik.service.WelmevikService;
import net.welmevik.service.FmaServerDevice;

/**
 * Stores the device nickname and tells the server when it changes.
 */
public class DeviceNickname {
	
	private static final String TAG = "DeviceNickname";
	
	@SuppressWarnings("unused")
	private WelmevikService ds;

	public static String getNickname(Context context) {
		String nickname = null;
				
		// ニックネームをプリファレンスから取得
		nickname = PreferenceCtl.getData(context, Constants.PREF_KEY_DEVICE_NICKNAME);
		
		return nickname;
	}

	/**
	 * Uses the device model name as the nickname.
	 */
	public static void getAndStoreNickname(Context context) {
		String nickname = null;
		
		// 機種名のニックネームを取得
		nickname = Build.MODEL;

		// ニックネームの保存
		storeNickname(context, nickname);
	}
	
	/**
	 * The server is updated only when a nickname was already stored and it differs; on the first
	 * save it is stored locally only.
	 */
	public static void storeNickname(Context context, String nickname) {
		FmaLogger.put(Level.DEBUG, TAG, "storeNickname()");
		
		String befNickname = null;
		
		// 保存済みのニックネームを取得
		befNickname = getNickname(context);
		
		// 新旧の比較
		if(befNickname != null) {
			if(! befNickname.equals(nickname) ) {
				
				FmaLogger.put(Level.DEBUG, TAG, "  bef=>" + befNickname + ",new=>" + nickname);
				
				// 新旧ニックネームが異なる場合の処理
				
				// サーバーにニックネームを変更を伝える
				FmaServerDevice fspd = new FmaServerDevice(context);
				fspd.put(nickname);
				
			} else {
				// 同じ場合はなにもしない
			}
		} else {
			// ここでは何もしない
		}
		
		// Saved in every case, so the next call compares against this value.
		PreferenceCtl.setData(context, Constants.PREF_KEY_DEVICE_NICKNAME, nickname);
	}
	
	// ニックネームの存在判定
	public static boolean isNickname(Context context) {
		boolean isNickname = false;

		isNickname = PreferenceCtl.isExist(context, Constants.PREF_KEY_DEVICE_NICKNAME);

		return isNickname;
	}
	
}
