package net.welmevik.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 時刻を文字列にします。
 */
public class TimeStampCreater {

	/**
	 * @param time 1970年からのミリ秒
	 * @return yyyy/MM/dd HH:mm:ss 形式の時刻
	 */
	public static String getTimestamp(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(time));
	}
}
