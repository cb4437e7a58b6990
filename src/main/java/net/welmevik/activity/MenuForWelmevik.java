/*
 * Shows an about dialog whose title joins a fixed label with the app's version name and whose body
 * is a string resource. The version is read from the package manager each time the dialog is
 * opened.
 */
package net.welmevik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

/**
 * dokosumaにおけるOptionMenuの実装クラス
*/
public class MenuForWelmevik {
	/** TAG */
	private final String TAG =
	    "ForWelmevikActivity";

	/**
	 * dokosumaの情報表示
	 */
	public void showDialog(Context context) {
		FmaLogger.put(Level.DEBUG, TAG, "showDialog()");
		
		String message = context.getResources().
					getString(R.string.about_welmevik);
		// The OK button has a null listener, so pressing it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setIcon(R.drawable.ic_launcher)
			.setTitle("welmevik ver"
				+ getVersionName(context))
			.setMessage(message)
			.setNeutralButton("OK", null);
		builder.show();
	}
	
	/**
	 * アプリのバージョン取得
	 * @param context
	 * @return アプリのバージョン(String)
	 */
	private String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		
		// Starts empty so that, if the package lookup throws, the title shows the label with
		// nothing appended.
		String versionName = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName()
					,PackageManager.GET_ACTIVITIES);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
}
