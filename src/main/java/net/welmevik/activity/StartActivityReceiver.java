/*
 * Receives a broadcast, reads its activity-name extra and starts the matching screen: terminal
 * lock, alarm sound, location setting or login recommendation. Each start method builds a fresh
 * explicit intent with FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
 * from a receiver's context. Each method copies across only the extra that its screen needs. A
 * name that matches none of the four constants starts nothing.
 */
package net.welmevik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

/**
* Intentを処理するReceiver<br />
* インテント指定による Activity起動
*
*/
public class StartActivityReceiver extends BroadcastReceiver {
   static final String TAG =
       "StartActivityReceiver";
   /**
	* onReceive
	*/
   @Override
   public void onReceive(Context context, Intent intent) {
       // The extra is read again for each comparison; the branches are tested in order and the
       // first match wins.
       FmaLogger.put(Level.DEBUG, TAG, 
           "onReceive()");

       //Terminal lock系のActivity の起動
       if(intent.getStringExtra
           (Constants.INTENT_KEY_ACTIVITY_NAME).
           equals(Constants.ACTIVITY_TERMINAL_LOCK) == true) {
	           // Only the lock branch forwards a password, and only the alarm branch forwards a
	           // message.
	           startTerminalLockActivity(context, intent);
       //アラーム音を鳴らすActivity の起動
       } else if(intent.getStringExtra
           (Constants.INTENT_KEY_ACTIVITY_NAME).
           equals(Constants.ACTIVITY_ALARM_SOUND) == true) {
	           startAlarmSoundActivity(context, intent);
	   //位置情報設定画面呼び出し
       } else if(intent.getStringExtra
           (Constants.INTENT_KEY_ACTIVITY_NAME).
               equals(Constants.ACTIVITY_LOCATION_SETTING) == true) {
               startLocationSettingActivity(context, intent);
           //おすすめ画面呼び出し
       } else if(intent.getStringExtra
               (Constants.INTENT_KEY_ACTIVITY_NAME).
                   equals(Constants.ACTIVITY_RECOMMEND_LOGIN) == true) {
                   startRecommendLoginActivity(context, intent);
               }
   }
    
	/**
	 * Extra情報付きのIntentを作成*<br />
	 * Terminal lock用のActivity を呼び出す
	 */
	private void startTerminalLockActivity(Context context, Intent intent) {
        FmaLogger.put(Level.DEBUG, TAG, 
           "startTerminalLock()");

		//インテントの作成
		//画面とActivityクラスの関連づけ
	    Intent sIntent = new Intent(context, TerminalLockActivity.class);
	    //新しくスタックを作って起動する指定
	    sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    //Extra情報の送信(パスワードの書き込み)
	    sIntent.putExtra(Constants.INTENT_KEY_RESET_PASSWORD,
	        intent.getStringExtra(Constants.INTENT_KEY_RESET_PASSWORD));
	    // The password is copied as is; if the incoming intent lacks it, the new intent carries
	    // null under the same key, which TerminalLockActivity treats as no password.
	    context.startActivity(sIntent);
		
	}

	/**
	 * Extra情報付きのIntentを作成*<br />
	 * message用のActivity を呼び出す
	 */
	private void startAlarmSoundActivity(Context context, Intent intent) {
        FmaLogger.put(Level.DEBUG, TAG, 
           "startAlarmSoundActivity()");

		//インテントの作成
		//画面とActivityクラスの関連づけ
	    Intent sIntent = new Intent(context, AlarmSoundActivity.class);
	    //新しくスタックを作って起動する指定
	    sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    //Extra情報の送信(メッセージの書き込み)
	    sIntent.putExtra(Constants.INTENT_KEY_ALARM_MESSAGE,
	        intent.getStringExtra(Constants.INTENT_KEY_ALARM_MESSAGE));
	    // The alarm message is forwarded the same way and becomes null if absent.
	    context.startActivity(sIntent);
	}
	
	/**
	 * Intentを作成<br />
	 * 位置情報設定用のActivity を呼び出す
	 */
	private void startLocationSettingActivity(Context context, Intent intent) {
        FmaLogger.put(Level.DEBUG, TAG, 
           "startLocationSettingActivity()");

		//インテントの作成
		//画面とActivityクラスの関連づけ
	    Intent sIntent = new Intent(context, LocationSettingActivity.class);
	    //新しくスタックを作って起動する指定
	    sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // No extras are forwarded; the incoming intent is not read here.
	    context.startActivity(sIntent);
	}

	/**
	 * Intentを作成<br />
	 * ログインお勧め用のActivity を呼び出す
	 */
	private void startRecommendLoginActivity(Context context, Intent intent) {
        FmaLogger.put(Level.DEBUG, TAG, 
           "startRecommendLoginActivity()");

		//インテントの作成
		//画面とActivityクラスの関連づけ
	    Intent sIntent = new Intent(context, RecommendLoginActivity.class);
	    //新しくスタックを作って起動する指定
	    sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // As with location setting, only the target class and the new-task flag are set.
	    context.startActivity(sIntent);
	}
}
