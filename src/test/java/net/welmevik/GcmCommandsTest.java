package net.welmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import java.io.File;
import java.nio.file.Files;

import net.welmevik.activity.AlarmSoundActivity;
import net.welmevik.activity.TerminalLockActivity;
import net.welmevik.common.DeviceId;
import net.welmevik.common.SdLog;
import net.welmevik.server.AppServer;
import net.welmevik.service.WelmevikDeviceAdminReceiver;
import net.welmevik.service.WelmevikService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmCommandsTest {

    /** A push as GCM delivers it; the commands are JSON objects written with ' for ". */
    private static Intent push(String... commands) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("commands", ("[" + String.join(",", commands) + "]").replace('\'', '"'));
    }

    private static String log() throws Exception {
        return Files.readString(new File(SdLog.getDirectory(), "welmevik.log").toPath());
    }

    private static Intent nextStarted(Class<?> activity) {
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void registrationReachesTheServiceAsSetRegId() throws Exception {
        WelmevikService service = Host.bindWelmevikService();
        Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-reg"));

        assertEquals("APA91-reg", service.getRegistration_id());
    }

    @Test
    public void runsEachCommandInOrderAndGoesOnPastAnUnknownOne() throws Exception {
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WelmevikService service = Host.bindWelmevikService();

        Host.push(push("{'command':'set_reg_id','reg_id':'first'}", "{'command':'alarm'}",
                "{'command':'lock_terminal','password':'1234'}", "{'command':'reboot'}",
                "{'command':'show_message','message':'Call me'}", "{'command':'gps','on_off':'1'}",
                "{'command':'wifi','on_off':'0'}", "{'command':'set_reg_id','reg_id':'last'}"));

        // Robolectric hands the started activities back latest first.
        assertEquals("Call me", nextStarted(AlarmSoundActivity.class).getStringExtra("intent_key_alarm_message"));
        assertEquals("1234", nextStarted(TerminalLockActivity.class).getStringExtra("intent_key_reset_password"));
        assertEquals("", nextStarted(AlarmSoundActivity.class).getStringExtra("intent_key_alarm_message"));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(log().contains("unknown command reboot"));
        assertTrue(Host.locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER));
        assertFalse(wifi.isWifiEnabled());
        assertEquals("last", service.getRegistration_id());
    }

    @Test
    public void messageWithoutCommandsRunsNothingAndTheNextOneStillRuns() throws Exception {
        WelmevikService service = Host.bindWelmevikService();
        service.setRegistration_id("before");

        Host.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello"));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("before", service.getRegistration_id());

        Host.push(push("{'command':'set_reg_id','reg_id':'after'}"));
        assertEquals("after", service.getRegistration_id());
    }

    @Test
    public void lockTerminalSetsPasswordAndLocksAndUnlockTerminalClearsIt() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) Host.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) Host.app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(Host.app(), WelmevikDeviceAdminReceiver.class));
        Host.bindWelmevikService();

        Host.push(push("{'command':'lock_terminal','password':'1234'}"));
        Robolectric.buildActivity(TerminalLockActivity.class, nextStarted(TerminalLockActivity.class)).create();
        assertEquals("1234", shadowOf(dpm).getLastSetPassword());
        assertTrue(keyguard.isKeyguardLocked());

        Host.push(push("{'command':'unlock_terminal'}"));
        assertEquals("", shadowOf(dpm).getLastSetPassword());
    }

    @Test
    public void getPointAndPostLogReachTheServer() throws Exception {
        AppServer server = Host.server();
        Host.signIn("a@example.com");
        DeviceId.registDeviceId(Host.app(), "reg");
        Host.await(() -> DeviceId.isDeviceId(Host.app()));
        AppServer.Device device = server.devices.get(Integer.valueOf(DeviceId.getDeviceId(Host.app())));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.5);
        here.setLongitude(18.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Host.locationManager()).simulateLocation(here);
        SdLog.put("TEST", "written before the upload");
        Host.bindWelmevikService();

        Host.push(push("{'command':'get_point'}", "{'command':'post_log','file_name':'welmevik.log'}"));
        Host.await(() -> device.log != null && !device.points.isEmpty());

        assertEquals("59.5", device.points.get(0).get("point[lat]"));
        assertEquals("18.25", device.points.get(0).get("point[lng]"));
        assertTrue(device.log.contains("written before the upload"));
        assertTrue(log().startsWith(device.log));
    }
}
