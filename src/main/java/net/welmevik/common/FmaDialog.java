package net.welmevik.common;

import android.app.AlertDialog;
import android.content.Context;

import net.welmevik.R;

public class FmaDialog {

    private final static String TAG = "FmaDialog";

    public static void showDialog(Context arg_Context, String arg_Title, String arg_Message) {
        FmaLogger.put(FmaLogger.Level.DEBUG, TAG, "showDialog()");
        // Passing null as the button listener means tapping OK only dismisses the dialog;
        // arg_Context must be able to host a window, such as an Activity.
        new AlertDialog.Builder(arg_Context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(arg_Title)
                .setMessage(arg_Message)
                .setNeutralButton("OK", null)
                .show();
    }

}
