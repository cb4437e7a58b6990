package net.welmevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

/**
 * 位置情報サービスの設定を促す画面用Activity<br />
 */
public class LocationSettingActivity extends Activity {
    static final String TAG =
        "LocationSettingActivity";

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FmaLogger.put(Level.DEBUG, TAG,
                "onCreate()");

        //位置情報設定 ダイアログの表示
        showDialog(0);
    }

    /**
     * 位置情報設定ダイアログの実装<br />
     * OKで端末の位置情報設定画面を開きます。
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        FmaLogger.put(Level.DEBUG, TAG,
            "onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(getResources().getString(R.string.main_location_setting_message))
            .setIcon(R.drawable.ic_launcher)
            .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(sIntent);
                        dialog.dismiss();
                        finish();
                    }
            });
        return builder.create();
    }
}
