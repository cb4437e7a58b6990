/*
 * Keeps the server-issued device id in preferences under PREF_KEY_DEVICE_ID, with read, write,
 * existence and delete helpers, and registers the device with the server. Registration sends the
 * stored nickname together with a registration id.
 */
package net.welmevik.common;

import android.content.Context;

import net.welmevik.common.FmaLogger.Level;
import net.welmevik.service.FmaServerDevice;

public class DeviceId {

	private static final String TAG = "DeviceId";

	public static String getDeviceId(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "getDeviceId()");
		
		// デバイスIDをプリファレンスから取得
		return PreferenceCtl.getData(context, Constants.PREF_KEY_DEVICE_ID);
	}

	public static void storeDeviceId(Context context, String device_id) {
		FmaLogger.put(Level.DEBUG, TAG, "storeDeviceId()");
		FmaLogger.put(Level.DEBUG, TAG, "  deviceId is " + device_id);
		
		// デバイスIDをプリファレンスに保存
		PreferenceCtl.setData(context, Constants.PREF_KEY_DEVICE_ID, device_id);
	}

	public static boolean isDeviceId(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "isDeviceId()");

		// This only checks that the key exists, not that its value is usable.
		return PreferenceCtl.isExist(context, Constants.PREF_KEY_DEVICE_ID);
	}
	
	public static void deleteDeviceId(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "deleteDeviceId()");
		
		PreferenceCtl.delete(context, Constants.PREF_KEY_DEVICE_ID);
	}
	
	/**
	 * The result is whatever FmaServerDevice.post returns. The nickname is read from preferences
	 * at call time, so storing it first determines what gets registered.
	 */
	public static int registDeviceId(Context context, String registration_id) {
		FmaLogger.put(Level.DEBUG, TAG, "registDeviceId()");

		FmaServerDevice fspd = new FmaServerDevice(context);
		String nickName = DeviceNickname.getNickname(context);
		return fspd.post(nickName, registration_id);	// デバイスIDの登録
	}
}
