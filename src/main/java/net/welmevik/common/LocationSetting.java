/*
 * Decides whether location is usable (GPS or network provider on) and, when it is not, counts
 * consecutive failed checks in the PREF_KEY_LOCATION_NG_COUNTER preference. checkLocationSetting
 * reports NG_UNDER_LIMIT until the count reaches LOCATION_NG_COUNT_LIMIT, then reports
 * NG_OVER_LIMIT once and restarts the count. A successful check resets the counter to "0".
 */
package net.welmevik.common;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import net.welmevik.common.FmaLogger.Level;

public class LocationSetting {

	private static final String TAG = "CheckLocationSetting";
	
	public enum CheckResult {
		OK, NG_UNDER_LIMIT, NG_OVER_LIMIT
	}
	
	public static boolean isLocationSetting(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "isLocationSetting()");

		// GPSの設定状態を判定
		boolean isGps = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
		// NET(ネットワーク経由)の設定状態を判定
		boolean isNet = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER);

		// GPS,NETのどちらか一方が有効ならOK
		return isGps || isNet;
	}
	
	/**
	 * Every branch assigns result, so this never returns null. With the limit at 10 and location
	 * off, calls 1 to 10 read 0 to 9, store 1 to 10 and return NG_UNDER_LIMIT; call 11 reads 10,
	 * resets to 0 and returns NG_OVER_LIMIT, and the cycle repeats.
	 */
	public static CheckResult checkLocationSetting(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "checkLocationSetting()");
		
		CheckResult result = null;

		// 設定がない場合カウンターによる判定を行う
		if( ! isLocationSetting(context) ) {
			try {
				int counter = 0;

				// カウンターがプリファレンスになければセットする
				if( ! PreferenceCtl.isExist(context, Constants.PREF_KEY_LOCATION_NG_COUNTER)) {
					// Seeding "0" ensures Integer.valueOf below gets a number on the first check
					// instead of a missing value.
					PreferenceCtl.setData(context, Constants.PREF_KEY_LOCATION_NG_COUNTER, "0");
				}

				// プリファレンス値の取得(カウンタ値)
				counter = Integer.valueOf(PreferenceCtl.getData(context, Constants.PREF_KEY_LOCATION_NG_COUNTER));

				// カウンター値が閾値以上ならNG_OVER_LIMIT、未満ならNG_UNDER_LIMITを返す。
				if( counter >= Constants.LOCATION_NG_COUNT_LIMIT ) {

					// カウンターの初期化
					PreferenceCtl.setData(context, Constants.PREF_KEY_LOCATION_NG_COUNTER, "0");

					// 閾値を超えた
					result = CheckResult.NG_OVER_LIMIT;
				} else {
					FmaLogger.put(Level.DEBUG, TAG, "LOCATION_NG_COUNTER is " + counter);

					counter++;

					// 次回以降に持ち越す
					PreferenceCtl.setData(context, Constants.PREF_KEY_LOCATION_NG_COUNTER, Integer.toString(counter));

					// 閾値を超えていない
					result = CheckResult.NG_UNDER_LIMIT;
				}
			} catch (Exception e) {
				// A stored value that is not a number, e.g. "abc", throws NumberFormatException
				// here; the counter is then reset and the check counts as under the limit.
				FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
				e.printStackTrace();

				// カウンター値の初期化
				PreferenceCtl.setData(context, Constants.PREF_KEY_LOCATION_NG_COUNTER, "0");

				// 閾値を超えていない
				result = CheckResult.NG_UNDER_LIMIT;
			}
		} else {
			// ロケーション設定があればカウンターを初期化
			PreferenceCtl.setData(context, Constants.PREF_KEY_LOCATION_NG_COUNTER, "0");
			
			// OK
			result = CheckResult.OK;
		}

		return result;
	}
}
