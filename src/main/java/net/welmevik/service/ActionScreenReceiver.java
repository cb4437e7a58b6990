package net.welmevik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

/**
 * Screen OFF を受信して、サービスのタイムアウト処理を実行します。
 */
public class ActionScreenReceiver extends BroadcastReceiver {
	private static final String TAG = "ActionScreenReceiver";

	private WelmevikService service;

	public ActionScreenReceiver(WelmevikService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		FmaLogger.put(Level.DEBUG, TAG, "onReceive() action=>" + intent.getAction());
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			service.atTimeout();
		}
	}
}
