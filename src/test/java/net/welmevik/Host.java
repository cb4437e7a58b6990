package net.welmevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;

import net.welmevik.common.OAuthToken;
import net.welmevik.server.AppServer;
import net.welmevik.service.WelmevikService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: the server replacement, binding, the browser, the push and the store.
 * Its shadows are named in robolectric.properties.
 */
public final class Host {

    public static final String SERVICE_ACTION = "net.welmevik.service.IWelmevikService";
    private static AppServer server;

    private Host() {
    }

    /** Android below target 21 binds services by implicit intents; Robolectric refuses them. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ImplicitServiceIntents extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    /** On SDK 35 the old provider settings are inert under Robolectric: route them to the LocationManager. */
    @Implements(android.provider.Settings.Secure.class)
    public static class LocationProviderSettings extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static boolean isLocationProviderEnabled(ContentResolver cr, String provider) {
            return locationManager().isProviderEnabled(provider);
        }

        @Implementation
        protected static void setLocationProviderEnabled(ContentResolver cr, String provider, boolean enabled) {
            shadowOf(locationManager()).setProviderEnabled(provider, enabled);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The app server replacement on port 80 where stubs/hosts puts service.example, started once; each call clears it. */
    public static synchronized AppServer server() throws Exception {
        if (server == null) {
            server = new AppServer(InetAddress.getByName("service.example").getHostAddress(), 80);
        }
        server.sessions.clear();
        server.devices.clear();
        server.purchases.clear();
        return server;
    }

    /** Builds the real WelmevikService and routes the app's bindService for its action to it. */
    public static WelmevikService bindWelmevikService() {
        Intent intent = new Intent(SERVICE_ACTION);
        WelmevikService service = Robolectric.buildService(WelmevikService.class, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), WelmevikService.class), service.onBind(intent));
        return service;
    }

    /** Routes binding for the store's action to the unpaid stand-in. */
    public static MarketBillingService bindStore() {
        Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        MarketBillingService store = Robolectric.buildService(MarketBillingService.class, intent).create().get();
        IBinder binder = store.onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), MarketBillingService.class), binder);
        return store;
    }

    /** Plays the browser: loads the page from the server replacement, sending and keeping cookies as the WebView would. */
    public static int browse(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String sent = CookieManager.getInstance().getCookie(url);
        if (sent != null) {
            c.setRequestProperty("Cookie", sent);
        }
        String cookie = c.getHeaderField("Set-Cookie");
        int status = c.getResponseCode();
        c.getInputStream().readAllBytes();
        if (cookie != null && cookie.contains("Max-Age=0")) {
            CookieManager.getInstance().removeAllCookies(null); // a WebView drops an expired cookie; Robolectric's keeps it
        } else if (cookie != null) {
            CookieManager.getInstance().setCookie("http://service.example", cookie);
        }
        return status;
    }

    /** Signs the e-mail in on the server replacement, as the sign-in page does, and waits for the user data. */
    public static void signIn(String email) throws Exception {
        browse("http://service.example/auth/google_oauth2?email=" + email);
        new OAuthToken(app()).exOAuthCookie(CookieManager.getInstance().getCookie("http://service.example"));
        await(() -> email.equals(OAuthToken.getEmail(app())));
    }

    /** Tells the activity's WebView that the page has loaded. */
    public static void pageFinished(Activity activity, String url) {
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Delivers a push to GCMIntentService as GCM would, on a worker thread as an IntentService runs. */
    public static void push(Intent intent) throws Exception {
        GCMIntentService gcm = Robolectric.buildIntentService(GCMIntentService.class, intent).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(gcm, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        await(() -> !worker.isAlive());
    }

    /** The texts of the views on the activity's screen. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
