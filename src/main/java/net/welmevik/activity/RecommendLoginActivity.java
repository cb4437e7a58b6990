/*
 * Opens a single dialog as soon as it is created, asking the user to log in. Pressing OK starts
 * WelmevikActivity in a new task and finishes this activity.
 */
package net.welmevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

/**
 * ログインお勧め画面用Activity<br />
 */
public class RecommendLoginActivity extends Activity {
    static final String TAG =
        "RecommendLoginActivity";

    private Context context = this;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FmaLogger.put(Level.DEBUG, TAG, 
                "onCreate()");

        //おすすめログイン ダイアログの表示
        showDialog(0);
    }

    /**
     * おすすめ login ダイアログの実装
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        FmaLogger.put(Level.DEBUG, TAG, 
            "onCreateDialog()");

        // showDialog(0) from onCreate arrives here; the id is not checked, so any id gets this
        // same dialog, and managed dialogs are built once per id and then reused.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(getResources().getString(R.string.recommend_login_message))
            .setIcon(R.drawable.ic_launcher)
            .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sIntent = new Intent(context, WelmevikActivity.class);
                        // The main screen is started in a new task; dismissing the dialog and
                        // calling finish then closes this screen so Back does not return to it.
                        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(sIntent);
                        dialog.dismiss();
                        finish();
                    }
            });
        return builder.create();
    }
}
