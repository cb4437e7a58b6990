package net.welmevik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;

public class ForWelmevik
{
	private final String	TAG	= "ForWelmevikActivity";
	private String message = 
			"dokosumaは端末を失くしたときのためのアプリです。"
			+ "端末の現在地を確認したり、リモートから画面をロックできます。\n" 
			+ "\nもし端末を失くしてしまったら、PCから以下のURLにアクセスしてください。"
			+ "\n\n http://lostdevice.example";

	public void showDialog(Context context)
	{
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "showDialog()");
		// The context must be able to host a dialog, such as an Activity.
		new AlertDialog.Builder(context)
		    .setIcon(R.drawable.ic_launcher)
		    .setTitle("welmevik ver" + getVersionName(context))
		    .setMessage(message)
		    .setNeutralButton("OK", null)
		    .show();
	}

	private String getVersionName(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";
		try
		{
			// Looks up this app's own package, so the lookup normally succeeds; on any exception
			// the title falls back to the empty versionName and reads just "welmevik ver".
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}
}
