/*
 * Registers this device with the server and later updates its nickname. The form fields are
 * manufacturer, model, product, a digest of the Android ID and the nickname, and post() also sends
 * the registration id. StringEntityCreator builds each body and appends an HMAC field. post()
 * passes a PostResponceReciever to sendPostStringEntity. That receiver reads the reply, checks it
 * for a login link, and then either calls OAuthToken.deleteCookie or stores the returned id
 * through DeviceId. put() addresses the device by the id that DeviceId already holds.
 */
package net.welmevik.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import net.welmevik.common.Constants;
import net.welmevik.common.DeviceId;
import net.welmevik.common.FmaDigester;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.common.OAuthToken;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FmaServerDevice extends FmaServer {
	private static final String TAG = "FmaServerPostDevice";
	
	public FmaServerDevice(Context context) {
		super(context);
	}
	
	/**
	 * Returns 0 when sendPostStringEntity returns a non-negative value and -1 otherwise, including
	 * when any step throws. The device id is stored by the receiver, not by this method.
	 */
	public int post(String nickname, String registrationId) {
		FmaLogger.put(Level.DEBUG, TAG, "post()");
		int result = -1;
		try {
			PostParamDatas params = new PostParamDatas();
			params.addParamData(new PostParamData(Constants.DEVICE_MANUFACTURE, Build.MANUFACTURER));
			params.addParamData(new PostParamData(Constants.DEVICE_MODEL_NUMBER, Build.MODEL));
			params.addParamData(new PostParamData(Constants.DEVICE_PRODUCT_NAME, Build.PRODUCT));
			params.addParamData(new PostParamData(Constants.DEVICE_ANDROID_KEY, getAndroidKey()));
			params.addParamData(new PostParamData(Constants.DEVICE_NICKNAME, nickname));
			params.addParamData(new PostParamData(Constants.DEVICE_REGISTRATION_ID, registrationId));
			
			FmaLogger.put(Level.DEBUG, TAG, "host=>" + Build.HOST);

			StringEntityCreator sec = new StringEntityCreator();
			StringEntity paramEntity = sec.create(params);
			PostResponceReciever prr = new PostResponceReciever();
			if (0 <= sendPostStringEntity("http://service.example/devices.json", paramEntity, prr)) {
				result = 0;
			}
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the same fields as post() without the registration id, to a URL built from
	 * DeviceId.getDeviceId. Returns -1 when sendPut is negative and 0 otherwise; unlike post(),
	 * exceptions are not caught here.
	 */
	public int put(String nickname) {
		FmaLogger.put(Level.DEBUG, TAG, "put()");
		
		PostParamDatas params = new PostParamDatas();
		params.addParamData(new PostParamData(Constants.DEVICE_MANUFACTURE, Build.MANUFACTURER));
		params.addParamData(new PostParamData(Constants.DEVICE_MODEL_NUMBER, Build.MODEL));
		params.addParamData(new PostParamData(Constants.DEVICE_PRODUCT_NAME, Build.PRODUCT));
		params.addParamData(new PostParamData(Constants.DEVICE_ANDROID_KEY, getAndroidKey()));
		params.addParamData(new PostParamData(Constants.DEVICE_NICKNAME, nickname));
		StringEntityCreator sec = new StringEntityCreator();
		StringEntity paramEntity = sec.create(params);
		String deviceId = DeviceId.getDeviceId(context);
		PutResponceReciever prr = new PutResponceReciever();
		int result = 0;
		if (0 > sendPut("http://service.example/devices/" + deviceId + ".json" , paramEntity, prr)) {
			FmaLogger.put(Level.DEBUG, TAG, "  sendPut() is faild");
			result = -1;
		}
		return result;
	}
	
	/**
	 * The server receives a FmaDigester digest of the Android ID, never the raw value.
	 */
	private String getAndroidKey() {
		return FmaDigester.createDigest(getAndroidId());
	}
	
	private String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Expects a JSON body whose RESPONSE_KEY_ID field holds the device id. Invalid JSON or a
	 * missing field is caught and logged, and then nothing is stored.
	 */
	private void storeDeviceId (String httpContent) {
		FmaLogger.put(Level.DEBUG, TAG, "storeDeviceId()");
    	try {
    		JSONObject jobj = new JSONObject(httpContent);
			String deviceId = jobj.getString(Constants.RESPONSE_KEY_ID);
			FmaLogger.put(Level.DEBUG, TAG, "  deviceId is " + deviceId);
			DeviceId.storeDeviceId(context, deviceId);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		} 
	}
	
	/**
	 * Response handler for post(). httpContent carries the body that checkAuthAtDevicePost reads
	 * over to storeDeviceId.
	 */
	class PostResponceReciever implements IHttpResponseReciever {
		private static final String TAG = "PostResponceReciever";
		String httpContent;
		
		@Override
		public void httpResponseRec(Context context, int statusCode, HttpResponse httpResponse) {
			FmaLogger.put(Level.DEBUG, TAG, "httpResponseRec()");
			// All three branches end in sessionClose(). The id is stored only when a response
			// exists and its body has no login link.
			if (httpResponse == null) {
				FmaLogger.put(Level.DEBUG, TAG, "  no response, statusCode is " + statusCode);
			} else if (!checkAuthAtDevicePost(httpResponse)) {
				OAuthToken.deleteCookie(context);
			} else {
				storeDeviceId(httpContent);
			}
			sessionClose();
		}
		
		/**
		 * Fills httpContent, so it must run before storeDeviceId. An absent entity or a read error
		 * leaves authResult true.
		 */
		private boolean checkAuthAtDevicePost(HttpResponse httpResponse) {
			FmaLogger.put(Level.DEBUG, TAG, "checkAuthAtDevicePost()");
			boolean authResult = true;
			HttpEntity httpEntity = httpResponse.getEntity();
			if (null != httpEntity) {
				try {
					httpContent = EntityUtils.toString(httpEntity);
					FmaLogger.put(Level.DEBUG, TAG, "  httpContent is " + httpContent);
					// a login link in the response means the request was not authenticated
					String key =  "<a href='/auth/google_oauth2' data-role='button' data-inline='true' rel='external'>";
					if (httpContent.indexOf(key) != -1) {
						authResult = false;
					}
				} catch (Exception e) {
					FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
					e.printStackTrace();
				}
			}
			return authResult;
		}
	}
	
	/**
	 * Response handler for put(). It logs the status code and calls sessionClose() without reading
	 * the body.
	 */
	class PutResponceReciever implements IHttpResponseReciever {
		private static final String TAG = "PutResponceReciever";
		
		@Override
		public void httpResponseRec(Context context, int statusCode, HttpResponse httpResponse) {
			FmaLogger.put(Level.DEBUG, TAG, "httpResponseRec() result is " + statusCode); 
			sessionClose();
		}
	}
}
