/*
 * Manages the OAuth session cookie that the server returns and the user data tied to it.
 * exOAuthCookie scans a Cookie header for the COOKIE_OAUTH entry: a new value is stored in
 * preferences and user info is then fetched through FmaServerUser, while an absent cookie triggers
 * deleteCookie, which clears the token, device id, user name and email together. Other classes can
 * check or read the stored token through isCookie and getCookie.
 */
package net.welmevik.common;

import android.content.Context;

import net.welmevik.common.FmaLogger.Level;
import net.welmevik.service.FmaServerUser;

public class OAuthToken {

	private Context context;
	
	private static final String TAG = "OAuthToken";

	public OAuthToken(Context context) {
		this.context = context;
	}

	/**
	 * サーバーから送られてくるOAuthデータを取得するメソッド。
	 * COOKIE_OAUTHに一致するクッキー要素があるなら、その値をストレージへ保存し、
	 * 無い場合はストレージを削除する。
	 * boolを返す。
	 * @param cookie
	 * @return
	 */
	public boolean exOAuthCookie(String cookie) {
		FmaLogger.put(Level.DEBUG, TAG, "exOAuthCookie()");
		
		boolean result = false;

		// クッキーが存在する場合
		if(cookie != null) {
			// Entries are split on ";" and trimmed, then split on the first "=" only, so a value
			// containing "=" (e.g. "a=b==") stays whole as "b==".
			String[] cookies = cookie.split(";");

			// クッキーの解析
			boolean isFindCookie = false;

			for (int i = 0; i < cookies.length; i++) {
				// クッキーの値はログに残さない
				FmaLogger.put(Level.DEBUG, TAG, "cookie: " + cookies[i].trim().split("=", 2)[0]);

				String[] cookieStrings = cookies[i].trim().split("=", 2);

				// The name must match exactly and include an "="; an entry with no "=" gives one
				// element and is skipped.
				if ((cookieStrings.length == 2) && (cookieStrings[0].equals(Constants.COOKIE_OAUTH))) {
					FmaLogger.put(Level.DEBUG, TAG, "find COOKIE_OAUTH");

					// User info is fetched only when the token differs from the stored one, so
					// repeating the same cookie causes no server call. The token is stored first,
					// so the fetch runs with the new value already in preferences.
					if(! compareCookie(cookieStrings[1]) ) {
						// クッキーの保存
						storeCookie(context, cookieStrings[1]);

						// ユーザー情報等の取得
						collectUserInfo(context);
					}

					isFindCookie = true;
					// Only the first matching entry is used; later duplicates are ignored.
					break;
				}
			}

			// A header without the OAuth cookie clears all login state and returns false.
			if(! isFindCookie) {
				// クッキーの削除
				deleteCookie(context);
			} else {
				result = true;
			}
		} else {
			FmaLogger.put(Level.DEBUG, TAG, "cookie is null");
			// クッキーが存在しない場合削除
			deleteCookie(context);
		}
		
		return result;
	}

	/**
	 * Returns true only when a token is stored and equals data exactly; a missing stored token
	 * counts as different.
	 */
	private boolean compareCookie(String data) {
		FmaLogger.put(Level.DEBUG, TAG, "compareCookie()");

		// 同じクッキーが保存されているか？
		boolean isSame = false;

		// プリファレンスから取り出し
		String cookie = PreferenceCtl.getData(context, Constants.PREF_KEY_AUTH_TOKEN);

		if(cookie != null) {
			if(cookie.equals(data)) {
				isSame = true;
			} else {
				// 違う場合はfalseを返す
			}
		} else {
			// 無い場合はfalseを返す
		}

		return isSame;
	}
	
	public String getCookie() {
		FmaLogger.put(Level.DEBUG, TAG, "getCookie()");
		
		// プリファレンスからクッキーを取り出し
		String cookie = PreferenceCtl.getData(context, Constants.PREF_KEY_AUTH_TOKEN);
		
		return cookie;
	}
	
	private void collectUserInfo(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "collectUserInfo()");

		// ユーザー情報の取得＆保存
		FmaServerUser fsg = new FmaServerUser(context);
		fsg.exUrlEncode();
	}
	
	public static String getEmail(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "getEmail()");

		// プリファレンスから取り出し
		String email = PreferenceCtl.getData(context, Constants.PREF_KEY_USER_EMAIL);

		return email;
	}

	private void storeCookie(Context context, String str) {
		FmaLogger.put(Level.DEBUG, TAG, "storeCookie()");
		
		// プリファレンスに保存
		PreferenceCtl.setData(context, Constants.PREF_KEY_AUTH_TOKEN, str);
	}
	
	/**
	 * Clears the token, device id, user name and email together, so none of them outlives the
	 * session.
	 */
	public static void deleteCookie(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "deleteCookie()");
		
		PreferenceCtl.delete(context, Constants.PREF_KEY_AUTH_TOKEN);
		DeviceId.deleteDeviceId(context);
		PreferenceCtl.delete(context, Constants.PREF_KEY_USER_NAME);
		PreferenceCtl.delete(context, Constants.PREF_KEY_USER_EMAIL);
	}

	/**
	 * Checks only that a token is stored, not that the server still accepts it.
	 */
	public static boolean isCookie(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "isCookie()");

		return PreferenceCtl.isExist(context, Constants.PREF_KEY_AUTH_TOKEN);
	}
}
