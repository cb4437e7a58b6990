/*
 * Replacement for the GCM client library's GCMRegistrar (not served by any registry), written from
 * the app's calls. It does the library's work on the device's side: checks, the registration and
 * unregistration requests sent to Google's push service, and the registration id kept in
 * preferences. The push service itself is not rebuilt.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {

    static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";
    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException where the device's Android is too old for GCM (below 2.2). */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("GCM needs Android 2.2 or later, this is " + Build.VERSION.SDK_INT);
        }
    }

    /** Throws IllegalStateException where the app does not declare its C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("The manifest does not declare the permission " + permission);
        }
    }

    /** The stored registration id, "" where the app is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY_REG_ID, "");
    }

    /** Asks the push service for a registration id; it answers with a REGISTRATION intent. */
    public static void register(Context context, String... senderIds) {
        Intent intent = requestIntent(context, ACTION_REGISTER);
        intent.putExtra("sender", String.join(",", senderIds));
        context.startService(intent);
    }

    /** Asks the push service to drop this app's registration; it answers with a REGISTRATION intent. */
    public static void unregister(Context context) {
        context.startService(requestIntent(context, ACTION_UNREGISTER));
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static Intent requestIntent(Context context, String action) {
        Intent intent = new Intent(action).setPackage(PUSH_SERVICE_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        return intent;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
