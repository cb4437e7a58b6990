/*
 * Sends each message both to SdLog, labelled with the level name and a tab-joined tag and text,
 * and to Android's Log at the matching priority. Any exception, including a null level, is caught
 * and printed, so logging never throws to the caller.
 */
package net.welmevik.common;

import android.util.Log;

public class FmaLogger
{
	public static enum Level
	{
		DEBUG, VERBOSE, INFO, WARNING, ERROR
	};

	public static void put(Level lv, String tag, String text)
	{
		try
		{
			// A null level makes this switch throw NullPointerException, which the catch below
			// absorbs.
			switch (lv)
			{
				case DEBUG:
					SdLog.put("DEBUG", tag + "\t" + text);
					Log.d(tag, text);
					break;
				case VERBOSE:
					SdLog.put("VERBOSE", tag + "\t" + text);
					Log.v(tag, text);
					break;
				case INFO:
					SdLog.put("INFO", tag + "\t" + text);
					Log.i(tag, text);
					break;
				case WARNING:
					SdLog.put("WARNING", tag + "\t" + text);
					Log.w(tag, text);
					break;
				// ERROR falls here, as would any level without its own case.
				default:
					SdLog.put("ERROR", tag + "\t" + text);
					Log.e(tag, text);
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
