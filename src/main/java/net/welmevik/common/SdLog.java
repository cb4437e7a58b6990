package net.welmevik.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 外部ストレージのログファイルに、時刻付きで1行ずつ追記します。
 * このファイルがリモートコマンド post_log でサーバーへ送られます。
 * FmaLogger から呼ばれるので、ここから FmaLogger は呼びません。
 */
public class SdLog {

	private static final String DIR_NAME = Constants.APP_NAME;
	private static final String FILE_NAME = Constants.APP_NAME + ".log";

	/**
	 * ログファイルを置くフォルダ
	 */
	public static File getDirectory() {
		return new File(Environment.getExternalStorageDirectory(), DIR_NAME);
	}

	/**
	 * ログを1行追記します。
	 * @param level ログレベル
	 * @param text 内容
	 */
	public static synchronized void put(String level, String text) {
		try {
			File dir = getDirectory();
			dir.mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, FILE_NAME), true), "UTF-8");
			try {
				writer.write(TimeStampCreater.getTimestamp(System.currentTimeMillis()) + "\t" + level + "\t" + text + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
