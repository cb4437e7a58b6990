/*
 * Posts one location fix to the device's points resource: lat, lng, accuracy, and a timestamp that
 * TimeStampCreater builds from getTime. StringEntityCreator signs the body. The object passes
 * itself as the receiver. Its callback records the current time in preferences only for a 2xx
 * status and calls sessionClose() in every case.
 */
package net.welmevik.service;

import android.content.Context;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.PreferenceCtl;
import net.welmevik.common.TimeStampCreater;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

public class FmaServerDevicePosition extends FmaServer implements IHttpResponseReciever {
	private static final String TAG = "FmaServerPostDevicePosition";
	
	public FmaServerDevicePosition(Context context) {
		super(context);
	}

	public int exUrlEncode(String lat, String lng, String deviceId, String accuracy, long getTime) {
		FmaLogger.put(Level.DEBUG, TAG, "exUrlEncode()");
		PostParamDatas params = new PostParamDatas();
		params.addParamData(new PostParamData(Constants.POINT_LAT, lat));
		params.addParamData(new PostParamData(Constants.POINT_LNG, lng));
		params.addParamData(new PostParamData(Constants.POINT_ACCURACY, accuracy));
		params.addParamData(new PostParamData(Constants.POINT_TERMINAL_TIME, TimeStampCreater.getTimestamp(getTime)));

		StringEntityCreator sec = new StringEntityCreator();
		StringEntity paramEntity = sec.create(params);
		
		String url = "http://service.example/devices/" + deviceId + "/points.json";
		sendPostStringEntity(url, paramEntity, this);

    	// Returns 0 whatever sendPostStringEntity returns.
    	return 0;
	}

	@Override
	public void httpResponseRec(Context context, int statusCode, HttpResponse httpResponse) {
		FmaLogger.put(Level.DEBUG, TAG, "httpResponseRec()");
		// The range is [200, 300): 201 or 299 records the time, while 300 or 404 does not. The
		// stored value is System.currentTimeMillis() as a decimal string, not getTime.
		if (200 <= statusCode && 300 > statusCode) {
			long nowTime= System.currentTimeMillis();
			String strNowTime = Long.toString(nowTime);
			PreferenceCtl.setData(context, Constants.PREF_KEY_SEND_POSITION_TIME, strNowTime);
		}
		sessionClose();
	}
}
