/*
 * Receives GCM callbacks and forwards them to the app's own service. The two paths that forward
 * data are a new registration ID, wrapped as a set_reg_id command, and a pushed message's commands
 * extra, passed on as it is. Both become a one-element string list through makeParamList and reach
 * the service through sendMessage, which connects, waits for the interface, calls ireceiveGCM and
 * disconnects. Unregistration, deleted-message and error callbacks are only logged.
 */
package net.welmevik;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.service.WelmevikServiceConnector;
import net.welmevik.service.IWelmevikService;

/**
 * GCMからのメッセージを受け取った時の振る舞いを記述します。
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	/** 
	 * コンストラクタ
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	/** ログ用タグ */
	private static final String TAG = "GCMIntentService";
	
	/**
	 * 端末登録完了のコールバック
	 * 
	 * 登録IDをパラメータにして、Dokosumaアプリのサービスにメッセージを送ります。
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, Constants.LOG_PARTITION_START);
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "onRegisterd() registrationId=>" + registrationId);
		
		// The ID goes through the same wrapper as pushed commands, so the service gets one format
		// for both sources.
		String regIdParam = makeRegIdParam(registrationId);
		ArrayList<String> paramList = makeParamList(regIdParam);
		
		sendMessage(paramList);
	}
	
	
	/**
	 * 身内パラメータを作ります。
	 * @param _regId 端末の登録ID
	 * @return サービスに渡す身内パラメータ
	 */
	private String makeRegIdParam(String _regId) {
		// Builds a JSON array holding one command object; e.g. ID abc gives
		// [{"command":"set_reg_id","reg_id":"abc"}], which makeParamList then wraps as
		// {commands:[...]}.
		return "[{\"command\":\"set_reg_id\",\"reg_id\":\"" + _regId + "\"}]";
	}
	
	/**
	 * 端末登録解除のコールバック
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {

		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, Constants.LOG_PARTITION_START);
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "onUnregistered() registrationId=>" + registrationId);
	}
	
	/**
	 * GCMメッセージ受信時のコールバック
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, Constants.LOG_PARTITION_START);
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "onMessage() intent.action=>");
				
		ArrayList<String> paramList = makeParamList(intent);
		sendMessage(paramList);
	}

	
	/**
	 * サーバ側でメッセージが削除された時のコールバック
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, Constants.LOG_PARTITION_START);
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "onDeletedMessages()"  );
	}
	
	
	@Override
	public void onError(Context context, String errorId) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, Constants.LOG_PARTITION_START);
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "onError(),errorId=>" + errorId);
	}
	
	/**
	 * メッセージをDokosumaアプリのサービスに送る
	 * @param paramList サービスに渡す身内パラメータリスト
	 */
	private void sendMessage(ArrayList<String> paramList) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "sendMessage()"  );
		WelmevikServiceConnector dsc = new WelmevikServiceConnector();
		dsc.connect(this);
		IWelmevikService ids = null;
		// Polls for the interface up to 100 times with 100 ms pauses, so about 10 seconds at most;
		// a null result counts as not yet connected.
		for (int i = 0; i < 100; i++) {
			ids = dsc.getServiceInterface();
			if (ids != null ){ break; }
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "Exception " + FmaStackTrace.getStackTrace(e));
				e.printStackTrace();
				// On an interrupted sleep the method returns before both ireceiveGCM and
				// disConnect are reached.
				return;
			}
		}	
		// Exceptions from the remote call are only logged, so disConnect below still runs.
		try {
			ids.ireceiveGCM(paramList);
		} catch (Exception e) {
			FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "Exception " + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
		dsc.disConnect(this);
	}
	
	
	/**
	 * Dokosumaアプリのサービスに渡す身内パラメータリストを作ります。
	 * @param intent GCMのメッセージからのIntent
	 * @return アプリ起動後のサービスに伝送する身内パラメータリスト
	 */
	private ArrayList<String> makeParamList(Intent intent) {
		
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "makeParamList() by Intent"); 
		
		// A message without this extra yields null, which the concatenation in makeParamList
		// prints as the text null.
		String commandsParam = intent.getStringExtra(Constants.GCM_COMMANDS);
		return makeParamList(commandsParam);

	}

	/**
	 * Dokosumaアプリのサービスに渡す身内パラメータリストを作ります。
	 * @param commandsParam サーバから送られるJSON形式の文字列
	 * @return アプリ起動後のサービスに伝送する身内パラメータリスト
	 */
    private ArrayList<String> makeParamList(String commandsParam) {
		
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "makeParamList()"); 
		ArrayList<String> resultList = new ArrayList<String>();
		
		// Wraps the commands under an unquoted key, e.g. [{"a":1}] becomes {commands:[{"a":1}]};
		// the returned list holds just this one string.
		String param = "{commands:" + commandsParam + "}";
        FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  param is " + param ); 

		resultList.add(param);
		return resultList;
	}
}
