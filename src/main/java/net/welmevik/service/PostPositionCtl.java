/*
 * Sends a position only once a device id exists. Otherwise it starts device registration and skips
 * this fix.
 */
package net.welmevik.service;

import android.content.Context;

import net.welmevik.common.DeviceId;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

public class PostPositionCtl {
	private static final String TAG = "PostPositionCtl";
	private Context context;
	
	public PostPositionCtl(Context context) {
		this.context = context;
	}
	
	public int postPosition (String lat, String lng, String accuracy, String registrationId, long getTime) {
		FmaLogger.put(Level.DEBUG, TAG, "postPosition()");
		int result;
		// With no stored id, it calls DeviceId.registDeviceId and returns -1, and the fix is not
		// sent. With an id, it returns exUrlEncode's result, which is always 0.
		if (!DeviceId.isDeviceId(context)) {
			FmaLogger.put(Level.DEBUG, TAG, "  ====> device registration");
			DeviceId.registDeviceId(context, registrationId);
			result = -1;
		} else {
			FmaLogger.put(Level.DEBUG, TAG, "position registration");
			String deviceId = DeviceId.getDeviceId(context);
	        FmaServerDevicePosition fspdp = new FmaServerDevicePosition(context);
	        result = fspdp.exUrlEncode(lat, lng, deviceId, accuracy, getTime);
		}
    	return result;
	}
}
