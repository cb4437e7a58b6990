/*
 * Locks the device when started. onCreate gets the DevicePolicyManager and shows a simple layout.
 * It then sets a new screen-lock password if the intent carried one, pauses briefly, locks the
 * screen and finishes. Both the password change and the lock run only while the app's device admin
 * receiver is active, so without admin rights the activity just opens and closes.
 */
package net.welmevik.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import net.welmevik.R;
import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.service.WelmevikDeviceAdminReceiver;

/**
 * 端末をロックする Activity のクラス
 */
public class TerminalLockActivity extends Activity {
    private static final String TAG = "TerminalLockActivity";

    /**
     * onCreate
     * 
     * Intent からパスワードを取り出して設定し
     * スクリーンロックする
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
            "onCreate()");
        super.onCreate(savedInstanceState);

        FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
            "  call getSystemService()");
        DevicePolicyManager dpm =
            (DevicePolicyManager)getSystemService
            (Context.DEVICE_POLICY_SERVICE);

        FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
            "  call setContentView()");
        // The layout is shown only for the moment between creation and finish.
        setContentView(R.layout.terminal_lock_simple);

        //パスワードの設定
        executeResetPassword(dpm, getIntent().getStringExtra(Constants.INTENT_KEY_RESET_PASSWORD));
        //ロック実行
        executeLock(dpm);
        // The activity finishes right after locking, so it does not stay on the back stack.
        finish();
    }

    /**
     * パスワードの設定
     * 
     */
    private void executeResetPassword(
        DevicePolicyManager dpm, String password) {
        FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
            "executeResetPassword()");
            FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
            "  password is " + (password == null ? "null" : "(hidden)"));

        // Null and empty are both skipped, so an empty extra never clears the existing password.
        if(password != null && password.equals("") == false) {
            ComponentName ddar = new ComponentName(this, WelmevikDeviceAdminReceiver.class);
            if(dpm.isAdminActive(ddar) == true) {
                FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
                    "  call resetPassword()");
                // The flag stops other admins from changing the password again until the user has
                // entered it.
                dpm.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            }
        } else {
            FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
            "  password is null or \"\"");
        }
    }

    /**
     * スクリーンロックをする
     * 
     */
    private void executeLock(DevicePolicyManager dpm) {
        FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
            "executeLock()");

        //200ミリ秒処理を止める
        try {
            // The pause length comes from Constants.TERMINAL_LOCK_WAIT; an interruption or other
            // failure is logged and the lock still goes ahead.
            Thread.sleep(Constants.TERMINAL_LOCK_WAIT);
		} catch (Exception e) {
            FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
		        "Exception " + FmaStackTrace.getStackTrace(e));
            e.printStackTrace();
		}
        
        // lockNow は有効なデバイス管理者でなければ SecurityException になる
        if (dpm.isAdminActive(new ComponentName(this, WelmevikDeviceAdminReceiver.class))) {
            FmaLogger.put(FmaLogger.Level.DEBUG, TAG, 
                "  call dpm.lockNow()");
            dpm.lockNow();
        }
    }
}
