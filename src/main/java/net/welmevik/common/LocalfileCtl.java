/*
 * Stores, reads and deletes small UTF-8 text values in app-private files, using the key as the
 * file name. setData replaces the whole file each time; getData reads it back whole;
 * deleteLocalFile removes it. All three swallow exceptions, so failures show up only as a null
 * read or a false delete.
 */
package net.welmevik.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import net.welmevik.common.FmaLogger.Level;

public class LocalfileCtl {

	private static final String TAG = "LocalfileCtl";
	
	/**
	 * ローカルファイルにデータを保存します。
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setData(Context context, String key, String value) {

		FmaLogger.put(Level.DEBUG, TAG, "setData(), key=>" + key + ",value=>" + value);

		try {
			// The key is used as the file name, so it must be a plain name without path
			// separators; MODE_PRIVATE without append replaces any earlier content.
			OutputStream outStream = context.openFileOutput(key, Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(outStream, "UTF-8"));
			writer.append(value);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ローカルファイルからデータを取得します。
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getData(Context context, String key) {
		FmaLogger.put(Level.DEBUG, TAG, "getData() key=>" + key);

		// An empty file yields "", while a missing or unreadable file falls through to return null
		// below, so callers can tell the two apart.
		String result = "";
		char[] buffer = new char[1024];
		int length;

		try {
			InputStream inStream = context.openFileInput(key);
			BufferedReader reader = new BufferedReader(new InputStreamReader( inStream, "UTF-8" ));
			// readLine would drop the line breaks of the stored value
			while ((length = reader.read(buffer)) != -1 )
            {
				// Reads in 1024-char chunks; a 2500-char file takes three reads of 1024, 1024 and
				// 452 chars.
				result += new String(buffer, 0, length);
            }
			reader.close();
			
			FmaLogger.put(Level.DEBUG, TAG, "getData() result=>" + result);
			return result;
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ローカルファイルを削除します。
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean deleteLocalFile(Context context, String key) {
		FmaLogger.put(Level.DEBUG, TAG, "deleteLocalFile() key=>" + key);

		boolean isDelete = false;

		try {
			// Context.deleteFile returns false when no file of that name existed.
			isDelete = context.deleteFile(key);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}

		return isDelete;
	}
}
