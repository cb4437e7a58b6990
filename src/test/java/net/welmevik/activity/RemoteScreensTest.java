package net.welmevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import java.util.Set;
import java.util.TimerTask;

import net.welmevik.Host;
import net.welmevik.R;
import net.welmevik.service.WelmevikDeviceAdminReceiver;
import net.welmevik.service.gcm.WelmevikActivityCtl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The screens that remote commands open through StartActivityReceiver, and the old alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreensTest {

    private final AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void phoneOnVibrateAtLowVolume() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
    }

    /** Broadcasts as GCMCtl does and returns the intent StartActivityReceiver started. */
    private static Intent broadcast(Intent intent) {
        WelmevikActivityCtl.startActivityByBroadCast(Host.app(), intent);
        ShadowLooper.idleMainLooper();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static AlarmSoundActivity startAlarm(String message) {
        Intent started = broadcast(new Intent().putExtra("intent_key_activity_name", "AlarmSoundActivity")
                .putExtra("intent_key_alarm_message", message));
        return Robolectric.buildActivity(AlarmSoundActivity.class, started).setup().get();
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private void assertAlarmStopped(AlarmSoundActivity alarm) {
        assertFalse(alarm.mp.isPlaying());
        assertFalse(vibrating());
        assertFalse(alarm.wakelock.isHeld());
        assertFalse(alarm.alertDialog.isShowing());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertThrows(IllegalStateException.class, () -> alarm.mTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1)); // a cancelled Timer refuses tasks: the 60 s timeout is off
    }

    @Test
    public void receiverStartsTheNamedActivityWithItsOwnExtra() {
        Object[][] cases = {{"TerminalLockActivity", TerminalLockActivity.class, "intent_key_reset_password"},
            {"AlarmSoundActivity", AlarmSoundActivity.class, "intent_key_alarm_message"},
            {"LocationSettingActivity", LocationSettingActivity.class, null},
            {"RecommendLoginActivity", RecommendLoginActivity.class, null}};
        for (Object[] c : cases) {
            Intent sent = new Intent().putExtra("intent_key_activity_name", (String) c[0])
                    .putExtra("intent_key_reset_password", "1234").putExtra("intent_key_alarm_message", "Call me");
            Intent started = broadcast(sent);
            assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            String key = (String) c[2];
            assertEquals(key == null ? Set.of() : Set.of(key), started.getExtras() == null ? Set.of() : started.getExtras().keySet());
            if (key != null) {
                assertEquals(sent.getStringExtra(key), started.getStringExtra(key));
            }
        }
        assertNull(broadcast(new Intent().putExtra("intent_key_activity_name", "NoSuchActivity")));
    }

    @Test
    public void alarmRingsAtFullVolumeUntilOkThenShowsTheMessage() {
        AlarmSoundActivity alarm = startAlarm("Call me");

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(alarm.mp.isPlaying() && alarm.mp.isLooping());
        assertEquals(R.raw.fire_pager, shadowOf(alarm.mp).getSourceResId());
        assertTrue(vibrating());
        assertTrue(alarm.wakelock.isHeld());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(alarm.alertDialog.isShowing());

        alarm.alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertAlarmStopped(alarm);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call me", shadowOf(message).getMessage().toString());
        assertTrue(message.isShowing());
        message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void okWithoutAMessageStopsTheAlarmAndClosesTheScreen() {
        for (String none : new String[] {null, ""}) {
            AlarmSoundActivity alarm = startAlarm(none);
            alarm.alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            assertAlarmStopped(alarm);
            assertSame(alarm.alertDialog, ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(alarm.isFinishing());
        }
    }

    @Test
    public void alarmStopsItselfAtTimeoutWithoutMessage() {
        AlarmSoundActivity alarm = startAlarm("Call me");

        alarm.atTimeout();
        ShadowLooper.idleMainLooper();
        assertAlarmStopped(alarm);
        assertSame(alarm.alertDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void oldAlarmPlaysSampleUntilOk() {
        AlermSoundActivity alarm = Robolectric.buildActivity(AlermSoundActivity.class).setup().get();
        assertTrue(alarm.mp.isPlaying());
        assertEquals(R.raw.sample, shadowOf(alarm.mp).getSourceResId());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(alarm.getString(R.string.alarm_alert_dialog), shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(alarm.mp.isPlaying());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void terminalLockNeedsTheAdminAndSetsNoEmptyPassword() {
        DevicePolicyManager dpm = (DevicePolicyManager) Host.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) Host.app().getSystemService(Context.KEYGUARD_SERVICE);
        Intent lock = new Intent(Host.app(), TerminalLockActivity.class);

        Robolectric.buildActivity(TerminalLockActivity.class, lock.putExtra("intent_key_reset_password", "1234")).create();
        assertFalse(keyguard.isKeyguardLocked()); // without the admin Android refuses lockNow: it is skipped
        assertNull(shadowOf(dpm).getLastSetPassword());

        shadowOf(dpm).setActiveAdmin(new ComponentName(Host.app(), WelmevikDeviceAdminReceiver.class));
        Robolectric.buildActivity(TerminalLockActivity.class, lock.putExtra("intent_key_reset_password", "")).create();
        assertTrue(keyguard.isKeyguardLocked());
        assertNull(shadowOf(dpm).getLastSetPassword());
    }
}
