package net.welmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.Map;

import net.welmevik.activity.DeviceNicknameActivity;
import net.welmevik.activity.HttpHeaderActivity;
import net.welmevik.activity.WelmevikActivity;
import net.welmevik.common.DeviceId;
import net.welmevik.common.DeviceNickname;
import net.welmevik.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private WelmevikActivity openMainScreen() {
        Host.bindWelmevikService();
        WelmevikActivity main = Robolectric.buildActivity(WelmevikActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the device admin request
        return main;
    }

    @Test
    public void nicknameIsStoredAndPutToTheServerAndAnEmptyOneIsRefused() throws Exception {
        AppServer server = Host.server();
        Host.signIn("ann@example.com");
        WelmevikActivity main = openMainScreen();
        DeviceId.registDeviceId(Host.app(), "reg");
        Host.await(() -> DeviceId.isDeviceId(Host.app()));
        AppServer.Device device = server.devices.get(Integer.valueOf(DeviceId.getDeviceId(Host.app())));

        shadowOf(main).clickMenuItem(R.id.config_edit_nickname);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceNicknameActivity.class.getName(), intent.getComponent().getClassName());
        DeviceNicknameActivity screen = Robolectric.buildActivity(DeviceNicknameActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.device_nickname_editText1);
        assertEquals(Build.MODEL, name.getText().toString());

        name.setText("");
        screen.findViewById(R.id.device_nickname_button1).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(Build.MODEL, DeviceNickname.getNickname(Host.app()));

        name.setText("Ann's phone");
        screen.findViewById(R.id.device_nickname_button1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Ann's phone", DeviceNickname.getNickname(Host.app()));
        Host.await(() -> "Ann's phone".equals(device.fields.get("device[nickname]")));
    }

    @Test
    public void aboutShowsTheVersionAndTheText() {
        WelmevikActivity main = openMainScreen();
        shadowOf(main).clickMenuItem(R.id.config_for_welmevik);

        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("welmevik ver0.1", about.getTitle().toString());
        assertEquals(main.getString(R.string.about_welmevik), about.getMessage().toString());
    }

    @Test
    public void headerPageLoadsTheSignInPageWithLanguageAndCharsetHeaders() {
        HttpHeaderActivity page = Robolectric.buildActivity(HttpHeaderActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);

        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/auth/google_oauth2"));
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("ja,en-us;q=0.7,en;q=0.3", headers.get("Accept-Language"));
        assertEquals("Shift_JIS,utf-8;q=0.7,*;q=0.3", headers.get("Accept-Charset"));
    }
}
