/*
 * Stores the device nickname in preferences under PREF_KEY_DEVICE_NICKNAME and tells the server
 * when a previously stored nickname changes. getAndStoreNickname seeds the nickname from the
 * device model through the same storeNickname path.
 */
package net.welmevik.common;

import android.content.Context;
import android.os.Build;

import net.welmevik.common.FmaLogger.Level;
import net.welmevik.service.WelmevikService;
import net.welmevik.service.FmaServerDevice;

public class DeviceNickname {
	
	private static final String TAG = "DeviceNickname";
	
	@SuppressWarnings("unused")
	private WelmevikService ds;

	public static String getNickname(Context context) {
		// ニックネームをプリファレンスから取得
		return PreferenceCtl.getData(context, Constants.PREF_KEY_DEVICE_NICKNAME);
	}

	public static void getAndStoreNickname(Context context) {
		// 機種名をニックネームとして保存
		storeNickname(context, Build.MODEL);
	}
	
	public static void storeNickname(Context context, String nickname) {
		FmaLogger.put(Level.DEBUG, TAG, "storeNickname()");
		
		// 保存済みのニックネームを取得
		String befNickname = getNickname(context);
		
		// 新旧の比較
		if(befNickname != null) {
			// The server is told only when a nickname was already stored and the new one differs.
			// The very first store (stored value null) is saved locally without any server call.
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
		
		// The local value is written after any server call, whatever that call's outcome, because
		// put's result is not checked.
		PreferenceCtl.setData(context, Constants.PREF_KEY_DEVICE_NICKNAME, nickname);
	}
	
	// ニックネームの存在判定
	public static boolean isNickname(Context context) {
		return PreferenceCtl.isExist(context, Constants.PREF_KEY_DEVICE_NICKNAME);
	}
	
}
