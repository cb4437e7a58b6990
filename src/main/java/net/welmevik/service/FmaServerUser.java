package net.welmevik.service;

import android.content.Context;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.common.PreferenceCtl;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * ログイン中のユーザー情報(名前, email)をサーバーから取得して保存します。
 */
public class FmaServerUser extends FmaServer implements IHttpResponseReciever {
	private static final String TAG = "FmaServerUser";

	public FmaServerUser(Context context) {
		super(context);
	}

	public int exUrlEncode() {
		FmaLogger.put(Level.DEBUG, TAG, "exUrlEncode()");
		return sendGet("http://service.example/user.json", this);
	}

	@Override
	public void httpResponseRec(Context context, int statusCode, HttpResponse httpResponse) {
		FmaLogger.put(Level.DEBUG, TAG, "httpResponseRec() result is " + statusCode);
		try {
			JSONObject jobj = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
			PreferenceCtl.setData(context, Constants.PREF_KEY_USER_NAME, jobj.getString("name"));
			PreferenceCtl.setData(context, Constants.PREF_KEY_USER_EMAIL, jobj.getString("email"));
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
		sessionClose();
	}
}
