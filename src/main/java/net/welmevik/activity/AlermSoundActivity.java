/*
 * Plays a bundled sound as soon as the activity is created and shows an alert dialog over it;
 * pressing the dialog's OK button stops and releases the player, dismisses the dialog and finishes
 * the activity.
 */
package net.welmevik.activity;

import static net.welmevik.common.FmaLogger.Level.DEBUG;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;

public class AlermSoundActivity extends Activity {

    final static String TAG = "AlermSoudActivity";

    /**
     * Created in onCreate and released only in the OK handler, so it must not be used after that
     * handler runs.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FmaLogger.put(DEBUG, TAG, "onCreate()");

        FmaLogger.put(DEBUG, TAG, "  MediaPlayer start()");
        // MediaPlayer.create returns an already prepared player, so start can follow directly.
        mp = MediaPlayer.create(this, R.raw.sample);
        mp.start();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_alert_dialog).setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FmaLogger.put(DEBUG, TAG, "  MediaPlayer stop()");
                        // Stop comes before release, which frees the player's native resources.
                        mp.stop();
                        mp.release();
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
