package net.welmevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.widget.Button;

import net.welmevik.activity.WelmevikActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensSignedOutWithLoginButtonAndAsksForDeviceAdmin() {
        Host.bindWelmevikService();
        WelmevikActivity activity = Robolectric.buildActivity(WelmevikActivity.class).setup().get();

        Button login = activity.findViewById(R.id.main_button1);
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(Host.app()).getBoundServiceConnections().size());
    }
}
