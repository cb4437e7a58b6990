package net.welmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import net.welmevik.activity.LocationSettingActivity;
import net.welmevik.activity.LoginActivity;
import net.welmevik.activity.WelmevikActivity;
import net.welmevik.common.Constants;
import net.welmevik.common.DeviceId;
import net.welmevik.common.OAuthToken;
import net.welmevik.common.PreferenceCtl;
import net.welmevik.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String SIGN_IN = "http://service.example/auth/google_oauth2";
    private AppServer server;
    private ActivityController<WelmevikActivity> main;

    @Before
    public void openMainScreen() throws Exception {
        server = Host.server();
        Host.bindWelmevikService();
        main = Robolectric.buildActivity(WelmevikActivity.class).setup();
        shadowOf(main.get()).getNextStartedActivity(); // the device admin request
    }

    /** The Login button or a menu item opens the sign-in page; the test plays the browser on it. */
    private void onSignInPage(String pageUrl, Runnable open) throws Exception {
        open.run();
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Host.browse(pageUrl);
        Host.pageFinished(page, pageUrl);
        shadowOf(main.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
        main.pause().resume();
    }

    @Test
    public void signInKeepsTheSessionShowsTheEmailAndCompletesTheInstall() throws Exception {
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        onSignInPage(SIGN_IN + "?email=ann@example.com",
                () -> main.get().findViewById(R.id.main_button1).performClick());
        Host.await(() -> "ann@example.com".equals(OAuthToken.getEmail(Host.app())));
        main.pause().resume();

        assertTrue(server.sessions.containsKey(new OAuthToken(Host.app()).getCookie()));
        assertEquals("ann", PreferenceCtl.getData(Host.app(), Constants.PREF_KEY_USER_NAME));
        assertEquals("ann@example.com", ((TextView) main.get().findViewById(R.id.main_textView_email)).getText().toString());
        assertTrue(((TextView) main.get().findViewById(R.id.main_footer_textView1)).getText().length() > 0);
        // isendPositionInfo reached the service, which asks the enabled provider for a fix
        assertFalse(shadowOf(Host.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(Host.app().getString(R.string.complete_first_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(PreferenceCtl.isExist(Host.app(), Constants.PREF_KEY_IS_COMPLETE_INSTALL));
    }

    @Test
    public void firstSignInWithoutLocationOpensTheLocationSetting() throws Exception {
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        onSignInPage(SIGN_IN + "?email=ann@example.com",
                () -> main.get().findViewById(R.id.main_button1).performClick());

        assertEquals(LocationSettingActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceCtl.isExist(Host.app(), Constants.PREF_KEY_IS_COMPLETE_INSTALL));
    }

    @Test
    public void signOutOnThePageDropsTokenDeviceIdAndUser() throws Exception {
        Host.signIn("bob@example.com");
        DeviceId.storeDeviceId(Host.app(), "7");
        main.pause().resume();

        onSignInPage("http://service.example/auth/sign_out",
                () -> shadowOf(main.get()).clickMenuItem(R.id.config_logout));

        assertTrue(server.sessions.isEmpty());
        assertFalse(OAuthToken.isCookie(Host.app()));
        assertNull(DeviceId.getDeviceId(Host.app()));
        assertNull(OAuthToken.getEmail(Host.app()));
        assertNull(PreferenceCtl.getData(Host.app(), Constants.PREF_KEY_USER_NAME));
        assertEquals(Host.app().getString(R.string.login),
                ((TextView) main.get().findViewById(R.id.main_button1)).getText().toString());
    }

    @Test
    public void sessionCookieRules() throws Exception {
        Host.browse(SIGN_IN + "?email=cy@example.com");
        String cookie = "a=1; " + CookieManager.getInstance().getCookie("http://service.example");
        OAuthToken token = new OAuthToken(Host.app());

        // a new session cookie is kept and fetches the user
        assertTrue(token.exOAuthCookie(cookie));
        Host.await(() -> "cy@example.com".equals(OAuthToken.getEmail(Host.app())));
        // the same cookie again fetches nothing
        PreferenceCtl.delete(Host.app(), Constants.PREF_KEY_USER_EMAIL);
        assertTrue(token.exOAuthCookie(cookie));
        Thread.sleep(300);
        assertNull(OAuthToken.getEmail(Host.app()));
        // no session cookie, or no cookie at all, signs out
        for (String none : new String[] {"a=1", null}) {
            PreferenceCtl.setData(Host.app(), Constants.PREF_KEY_AUTH_TOKEN, "t");
            DeviceId.storeDeviceId(Host.app(), "3");
            assertFalse(token.exOAuthCookie(none));
            assertFalse(OAuthToken.isCookie(Host.app()));
            assertNull(DeviceId.getDeviceId(Host.app()));
        }
    }

    @Test
    public void aLoginPageReplySignsTheAppOut() throws Exception {
        // a session the server does not know: the device registration gets the login page
        // (stored directly: exOAuthCookie would start a user fetch that races the registration)
        CookieManager.getInstance().setCookie("http://service.example", AppServer.COOKIE + "=stale");
        PreferenceCtl.setData(Host.app(), Constants.PREF_KEY_AUTH_TOKEN, "stale");

        DeviceId.registDeviceId(Host.app(), "reg");
        Host.await(() -> !OAuthToken.isCookie(Host.app()));
        assertTrue(server.devices.isEmpty());
    }
}
