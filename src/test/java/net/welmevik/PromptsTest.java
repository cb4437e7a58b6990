package net.welmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import net.welmevik.activity.LocationSettingActivity;
import net.welmevik.activity.RecommendLoginActivity;
import net.welmevik.activity.WelmevikActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /** Presses the dialog's OK and returns the activity it leaves to. */
    private static Intent pressOk(Activity activity, int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void locationPromptOpensTheSystemLocationSettings() {
        Activity prompt = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                pressOk(prompt, R.string.main_location_setting_message).getAction());
    }

    @Test
    public void signInPromptOpensTheMainScreen() {
        Activity prompt = Robolectric.buildActivity(RecommendLoginActivity.class).setup().get();
        assertEquals(WelmevikActivity.class.getName(),
                pressOk(prompt, R.string.recommend_login_message).getComponent().getClassName());
    }
}
