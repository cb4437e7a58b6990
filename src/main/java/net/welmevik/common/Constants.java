/*
 * Holds the app-wide constants: server endpoint URLs and form-parameter names, preference and
 * intent keys, GCM message keys and command names, timer lengths (mostly in milliseconds), and
 * Activity request and result codes. Every field is public static final, so other classes read
 * them directly. DeviceId, DeviceNickname, OAuthToken and LocationSetting use the PREF_KEY_ values
 * as preference names, and FmaDigester builds its key from APP_NAME and hashes with
 * ALGORITHM_NAME, so changing those values changes what is stored and what is computed.
 */
package net.welmevik.common;

/**
 * 定数を集めたクラスです。
 *
 */
public class Constants {
	// Settings
	public static final boolean ENABLE_ON	= true;
	/**
	 * ENABLE_ON and ENABLE_OFF are plain aliases for true and false.
	 */
	public static final boolean ENABLE_OFF	= false;

	// URL
	public static final String URL_WELMEVIK = "https://findme-service.example";
	/**
	 * The domain is written out separately rather than derived from URL_WELMEVIK, so the two must
	 * be changed together to stay consistent.
	 */
	public static final String WELMEVIK_DOMAIN = "findme-service.example";
	
	/**
	 * Each request URL is built by appending a path to URL_WELMEVIK, so changing the base moves
	 * every endpoint at once.
	 */
	public static final String URL_GET_USER = URL_WELMEVIK + "/user.json";
	public static final String URL_WELMEVIK_AUTH = URL_WELMEVIK + "/auth/google_oauth2";
	public static final String HTTP_USERAGENT = "welmevik/0.1";
	public static final String URL_POST_DEVICES = URL_WELMEVIK + "/devices.json";
	/**
	 * The trailing slash means a path segment appended after it needs no separator of its own.
	 */
	public static final String URL_PUT_DEVICES = URL_WELMEVIK + "/devices/";
	/**
	 * The points URL comes in two halves: _1 has no trailing slash and _2 starts with one, so the
	 * piece placed between them must bring its own leading slash, e.g. "/42" gives
	 * ".../devices/42/points.json".
	 */
	public static final String URL_POST_POINTS_1 = URL_WELMEVIK + "/devices";
	public static final String URL_POST_POINTS_2 = "/points.json";
	
	/**
	 * Same two-part pattern as the points URL, but the second half is "/log" with no ".json"
	 * suffix.
	 */
	public static final String URL_POST_LOG_1 = URL_WELMEVIK + "/devices";
	public static final String URL_POST_LOG_2 = "/log";
	
	/**
	 * The URL ends in an open query parameter, so the product value is appended directly as its
	 * value.
	 */
	public static final String URL_POST_PURCHASE = URL_WELMEVIK + "/purchases.json?product=";
	
	// Preference
	public static final String PREF_KEY_AUTH_TOKEN = "welmevik_oauth2";
	public static final String PREF_KEY_DEVICE_NICKNAME = "device_nickname";
	public static final String PREF_KEY_USER_NAME = "user_name";
	public static final String PREF_KEY_USER_EMAIL = "user_email";
	public static final String PREF_KEY_DEVICE_ID = "device_id";
	public static final String PREF_KEY_LOGIN_NG_COUNTER = "login_ng_counter";
	public static final String PREF_KEY_SEND_POSITION_TIME = "send_position_time";
	public static final String PREF_KEY_LOCATION_NG_COUNTER = "location_ng_counter";
	public static final String PREF_KEY_PURCHASE_ID = "purchase_id";
	/**
	 * Unlike the other preference keys this one ends in an underscore, so it serves as a prefix
	 * with something appended to form the full key.
	 */
	public static final String PREF_KEY_PRODUCT_ID = "product_id_";
	public static final String PREF_KEY_IS_COMPLETE_INSTALL = "is_complete_install";
	
	// Httpのリクエストのヘッダ
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
	
	// パラメータのキー
	public static final String DEVICE_NICKNAME = "device[nickname]";
	/**
	 * The bracketed device[...], point[...] and purchase[...] names group fields as nested form
	 * parameters, sent under the form-urlencoded CONTENT_TYPE.
	 */
	public static final String DEVICE_REGISTRATION_ID = "device[registration_id]";
	public static final String DEVICE_ANDROID_KEY = "device[android_key]";
	public static final String DEVICE_PRODUCT_NAME = "device[product_name]";
	public static final String DEVICE_MODEL_NUMBER = "device[model_number]";
	public static final String DEVICE_MANUFACTURE = "device[manufacture]";
	public static final String POINT_LAT = "point[lat]";
	public static final String POINT_LNG = "point[lng]";
	public static final String POINT_ACCURACY = "point[accuracy]";
	public static final String POINT_TERMINAL_TIME = "point[terminal_time]";
	public static final String PURCHASE_TIME = "purchase[time]";
	public static final String PURCHASE_STATUS = "purchase[status]";
	public static final String PURCHASE_TOKEN = "purchase[token]";

	// メッセージダイジェスト用ソルト
	public static final String ALGORITHM_NAME = "SHA-1";
	/**
	 * FmaDigester.createDigest hashes with ALGORITHM_NAME, and both of its routines build their
	 * key from APP_NAME, so changing either value changes every digest and HMAC produced.
	 */
	public static final String APP_NAME = "welmevik";
	
	/**
	 * OAuthToken.exOAuthCookie matches this cookie name exactly, including case, when it scans a
	 * Cookie header.
	 */
	public static final String COOKIE_OAUTH = "_welmevik_oauth2_session";

	// time
	public static final int POSITION_POST_TIMER = 1000 * 60 * 60;	// 1h
	public static final int POSITION_POST_RETRY_TIMER = 1000 * 60;	// 1min
	public static final int LOGIN_NG_COUNT_LIMIT = 3600 * 4;
	/**
	 * The right-hand side is evaluated in int arithmetic before it is widened to long; 3,600,000
	 * fits, but a product past 2,147,483,647 would overflow before the widening.
	 */
	public static final long SEND_POSITION_ELAPSED_TIME = 1000 * 60 * 60;	//1h
	public static final long LOCATION_FRESHNESS_LIMIT = 1000 * 60;			//1min
	public static final long LOCATION_GET_TIMER = 1000 * 30;			//30sec
	/**
	 * LocationSetting.checkLocationSetting compares its stored failure counter against this limit:
	 * with 10, the 11th consecutive failed check reports NG_OVER_LIMIT.
	 */
	public static final int LOCATION_NG_COUNT_LIMIT = 10;
	public static final int ALARM_TIME_LENGTH = 60; //60sec
	
	// GCM用
	public static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	public static final String GCM_KEY_FILENAME = "file_name";
	public static final String GCM_KEY_ON_OFF = "on_off";
	public static final String GCM_KEY_REG_ID = "reg_id";
	public static final String GCM_KEY_PASSWORD = "password";
	public static final String GCM_KEY_MESSAGE = "message";
	public static final String GCM_COMMAND = "command";
	public static final String GCM_COMMANDS = "commands";
	/**
	 * On/off flags in GCM messages are the strings "1" and "0", not booleans, so they must be
	 * compared as strings.
	 */
	public static final String GCM_VALUE_ON = "1";
	public static final String GCM_VALUE_OFF = "0";
	public static final String GCM_COMMAND_GPS = "gps";
	public static final String GCM_COMMAND_ALARM = "alarm";
	public static final String GCM_COMMAND_GET_POINT = "get_point";
	public static final String GCM_COMMAND_SHOW_MESSAGE = "show_message";
	public static final String GCM_COMMAND_SET_REG_ID = "set_reg_id";
	public static final String GCM_COMMAND_POST_LOG = "post_log";
	public static final String GCM_COMMAND_WIFI = "wifi";
	public static final String GCM_COMMAND_LOCK_TERMINAL = "lock_terminal";
	public static final String GCM_COMMAND_UNLOCK_TERMINAL = "unlock_terminal";
	
	// ログの区切り線
	public static final String LOG_PARTITION_START = "------------------------------------------------";
	
	// 位置リスナー
	public static final int LISTENER_NOTICE_MIN_TIME = 1000 * 60 * 100;	// 100min
	public static final int LISTENER_NOTICE_MIN_RANGE = 10;		// 10m
	
	// 端末ロック
	public static final int TERMINAL_LOCK_WAIT = 200;
	
	// アラーム
	public static final float ALARM_SOUND_VOLUMES = 1.0f;	// MAX
	public static final int ALARM_SOUND_LENGTH = 3;			// ３周り
	
	// Activity名
	public static final String ACTIVITY_ALARM_SOUND = "AlarmSoundActivity";
	public static final String ACTIVITY_TERMINAL_LOCK = "TerminalLockActivity";
	public static final String ACTIVITY_LOCATION_SETTING = "LocationSettingActivity";
	public static final String ACTIVITY_RECOMMEND_LOGIN = "RecommendLoginActivity";
	
	// Activity結果
	public static final int INT_RESULT_OK = 0;
	/**
	 * These values are the reverse of Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0),
	 * so the two sets must not be mixed when reading a result code.
	 */
	public static final int INT_RESULT_NG = -1;
	
	// Activityリクエストコード
	public static final int ACTIVITY_REQ_CODE_PURCHASE_F = 400;
	/**
	 * All the request codes (100, 110, 120, 200, 300, 400, 401, 500) are distinct, and a new one
	 * must not collide with them, since the request code is what tells results apart in
	 * onActivityResult.
	 */
	public static final int ACTIVITY_REQ_CODE_PURCHASE = 401;	// +1
	public static final int ACTIVITY_REQ_CODE_GOOGLE_PLAY = 500;
	public static final int ACTIVITY_REQ_CODE_LOGIN = 100;
	public static final int ACTIVITY_REQ_CODE_NICKNAME = 200;
	public static final int ACTIVITY_REQ_CODE_TERMINAL_ADMIN = 300;
	public static final int ACTIVITY_REQ_CODE_HTTP_HEADER = 110;
	public static final int ACTIVITY_REQ_CODE_LOCATION_SETTING = 120;
	
	// インテントキー
	public static final String INTENT_KEY_ALARM_MESSAGE = "intent_key_alarm_message";
	public static final String INTENT_KEY_RESET_PASSWORD = "intent_key_reset_password";
	public static final String INTENT_KEY_ACTIVITY_NAME = "intent_key_activity_name";
	
	// インテントアクション
	public static final String INTENT_ACTION_TIMEOUT = "intent_action_timeout";
	/**
	 * Unlike INTENT_ACTION_TIMEOUT, this action is written as a fully qualified name.
	 */
	public static final String INTENT_ACTION_START_ACTIVITY = "net.welmevik.activity.StartActivity.VIEW";
	
	// JSONのキー
	public static final String RESPONSE_KEY_ID = "id";
	public static final String RESPONSE_KEY_PRODUCT_ID = "product_id";
	
	// HMAC
	public static final String HMAC_SHA1 = "HmacSHA1";	
	/**
	 * HMAC_SHA1 is a javax.crypto Mac algorithm name and is suitable as the crypt argument of
	 * FmaDigester.hash_hmac.
	 */
	public static final String HMAC = "hmac";
}
