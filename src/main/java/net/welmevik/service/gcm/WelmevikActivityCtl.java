/*
 * Passes an activity intent on as a broadcast, tagged with a fixed start-activity action, instead
 * of starting the activity directly.
 */
package net.welmevik.service.gcm;

import android.content.Context;
import android.content.Intent;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;

public class WelmevikActivityCtl {
	private static String TAG = "WelmevikActivityCtl";

	public static void startActivityByBroadCast(Context context, Intent activityIntent) {

		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "startActivity()");
		// This changes the caller's intent object and replaces any action it already had.
		activityIntent.setAction(Constants.INTENT_ACTION_START_ACTIVITY);
		context.sendBroadcast(activityIntent);
	}
}
