package net.welmevik.service.gcm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.File;
import java.util.List;

import net.welmevik.common.Constants;
import net.welmevik.common.DeviceId;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.common.JsonAnalyser;
import net.welmevik.common.SdLog;
import net.welmevik.service.FmaServerDeviceLogFile;
import net.welmevik.service.WelmevikDeviceAdminReceiver;
import net.welmevik.service.WelmevikService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GCMで届いたリモートコマンドを実行します。
 * 各メッセージは {commands:[{"command":"...", ...}, ...]} の形です。
 */
public class GCMCtl {
	private static final String TAG = "GCMCtl";

	private WelmevikService service;

	public GCMCtl(WelmevikService service) {
		this.service = service;
	}

	/**
	 * メッセージのコマンドを順に実行します。
	 * @param paramList メッセージのリスト
	 */
	public void recieveMessage(List<String> paramList) {
		FmaLogger.put(Level.DEBUG, TAG, "recieveMessage()");
		for (String param : paramList) {
			try {
				JSONArray commands = new JSONObject(param).optJSONArray(Constants.GCM_COMMANDS);
				if (commands == null) {
					FmaLogger.put(Level.DEBUG, TAG, "  no commands");
					continue;
				}
				for (int i = 0; i < commands.length(); i++) {
					executeCommand(commands.getJSONObject(i));
				}
			} catch (Exception e) {
				FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
				e.printStackTrace();
			}
		}
	}

	private void executeCommand(JSONObject jCommand) {
		String command = JsonAnalyser.extraValue(jCommand, Constants.GCM_COMMAND);
		FmaLogger.put(Level.DEBUG, TAG, "executeCommand() " + command);

		if (command.equals(Constants.GCM_COMMAND_SET_REG_ID)) {
			service.setRegistration_id(JsonAnalyser.extraValue(jCommand, Constants.GCM_KEY_REG_ID));
		} else if (command.equals(Constants.GCM_COMMAND_ALARM) || command.equals(Constants.GCM_COMMAND_SHOW_MESSAGE)) {
			Intent intent = new Intent()
				.putExtra(Constants.INTENT_KEY_ACTIVITY_NAME, Constants.ACTIVITY_ALARM_SOUND)
				.putExtra(Constants.INTENT_KEY_ALARM_MESSAGE, JsonAnalyser.extraValue(jCommand, Constants.GCM_KEY_MESSAGE));
			WelmevikActivityCtl.startActivityByBroadCast(service, intent);
		} else if (command.equals(Constants.GCM_COMMAND_GET_POINT)) {
			service.sendPositionInfo();
		} else if (command.equals(Constants.GCM_COMMAND_POST_LOG)) {
			File file = new File(SdLog.getDirectory(), JsonAnalyser.extraValue(jCommand, Constants.GCM_KEY_FILENAME));
			new FmaServerDeviceLogFile(service).exFileUpload(file, DeviceId.getDeviceId(service));
		} else if (command.equals(Constants.GCM_COMMAND_LOCK_TERMINAL)) {
			Intent intent = new Intent()
				.putExtra(Constants.INTENT_KEY_ACTIVITY_NAME, Constants.ACTIVITY_TERMINAL_LOCK)
				.putExtra(Constants.INTENT_KEY_RESET_PASSWORD, JsonAnalyser.extraValue(jCommand, Constants.GCM_KEY_PASSWORD));
			WelmevikActivityCtl.startActivityByBroadCast(service, intent);
		} else if (command.equals(Constants.GCM_COMMAND_UNLOCK_TERMINAL)) {
			DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (dpm.isAdminActive(new ComponentName(service, WelmevikDeviceAdminReceiver.class))) {
				dpm.resetPassword("", 0);
			}
		} else if (command.equals(Constants.GCM_COMMAND_GPS)) {
			boolean on = Constants.GCM_VALUE_ON.equals(JsonAnalyser.extraValue(jCommand, Constants.GCM_KEY_ON_OFF));
			Settings.Secure.setLocationProviderEnabled(service.getContentResolver(), LocationManager.GPS_PROVIDER, on);
		} else if (command.equals(Constants.GCM_COMMAND_WIFI)) {
			boolean on = Constants.GCM_VALUE_ON.equals(JsonAnalyser.extraValue(jCommand, Constants.GCM_KEY_ON_OFF));
			((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		} else {
			FmaLogger.put(Level.WARNING, TAG, "  unknown command " + command);
		}
	}
}
