package net.welmevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import net.welmevik.activity.WelmevikActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, its host here, as Android would, and prints what the main screen shows.
 * Run: mvn -q test -Dtest=WelmevikStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WelmevikStart {

    @Test
    public void start() {
        Host.bindWelmevikService();
        ActivityController<WelmevikActivity> controller = Robolectric.buildActivity(WelmevikActivity.class)
                .create().start().resume().visible();
        WelmevikActivity activity = controller.get();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== welmevik main screen: " + activity.getClass().getSimpleName());
        System.out.println("   views: " + Host.texts(activity.getWindow().getDecorView()));
        System.out.println("   opened: " + (next == null ? "nothing" : next.getAction() + " " + next.getComponent()));
        System.out.println("   dialog: " + (dialog == null ? "none" : dialog.getClass().getSimpleName()));
    }
}
