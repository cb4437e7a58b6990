package net.welmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Map;

import net.welmevik.activity.LocationSettingActivity;
import net.welmevik.activity.RecommendLoginActivity;
import net.welmevik.common.Constants;
import net.welmevik.common.DeviceId;
import net.welmevik.common.DeviceNickname;
import net.welmevik.common.LocationSetting;
import net.welmevik.common.LocationSetting.CheckResult;
import net.welmevik.common.PreferenceCtl;
import net.welmevik.server.AppServer;
import net.welmevik.service.FmaServerDevice;
import net.welmevik.service.IWelmevikService;
import net.welmevik.service.PostPositionCtl;
import net.welmevik.service.WelmevikService;
import net.welmevik.service.WelmevikServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PositionServiceTest {

    private AppServer server;
    private ServiceController<WelmevikService> service;

    @Before
    public void freshProcess() throws Exception {
        ReflectionHelpers.setStaticField(WelmevikService.class, "timerSet", false);
        server = Host.server();
    }

    /** The service as its AlarmManager timer starts it: created once, then started by each timeout. */
    private WelmevikService timeout() {
        if (service == null) {
            Intent intent = new Intent(Host.app(), WelmevikService.class).setAction(Constants.INTENT_ACTION_TIMEOUT);
            service = Robolectric.buildService(WelmevikService.class, intent).create();
        }
        service.startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service.get();
    }

    private static Location location(String provider, double lat, double lng, long age) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(12.9f);
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    private AppServer.Device registeredDevice() throws Exception {
        Host.signIn("ann@example.com");
        DeviceNickname.storeNickname(Host.app(), "Ann's phone"); // as the main screen does
        timeout();
        Host.await(() -> DeviceId.isDeviceId(Host.app()));
        return server.devices.get(Integer.valueOf(DeviceId.getDeviceId(Host.app())));
    }

    @Test
    public void createRegistersWithGcmTheScreenReceiverAndTheTimer() {
        Robolectric.buildService(WelmevikService.class).create();

        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(Host.app()).getNextStartedService().getAction());
        AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(Constants.INTENT_ACTION_TIMEOUT, shadowOf(alarm.operation).getSavedIntent().getAction());

        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // runs atTimeout: signed out, it counts
        ShadowLooper.idleMainLooper();
        assertEquals("1", PreferenceCtl.getData(Host.app(), Constants.PREF_KEY_LOGIN_NG_COUNTER));
    }

    @Test
    public void signedOutTimeoutsCountAndPastTheLimitRecommendLogin() {
        timeout();
        assertEquals("1", PreferenceCtl.getData(Host.app(), Constants.PREF_KEY_LOGIN_NG_COUNTER));
        AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(am).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 50000);

        PreferenceCtl.setData(Host.app(), Constants.PREF_KEY_LOGIN_NG_COUNTER, "14401");
        timeout();
        assertEquals(RecommendLoginActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", PreferenceCtl.getData(Host.app(), Constants.PREF_KEY_LOGIN_NG_COUNTER));
    }

    @Test
    public void registersTheDeviceThenSendsThePositionOnceAnHour() throws Exception {
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppServer.Device device = registeredDevice();
        assertEquals("ann@example.com", device.owner);

        // a fix older than a minute is not sent: the provider is asked and its first fix is sent
        shadowOf(Host.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                location(LocationManager.GPS_PROVIDER, 1.0, 2.0, 5 * 60000));
        timeout();
        shadowOf(Host.locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, 35.5, 139.25, 30000));
        ShadowLooper.idleMainLooper();
        Host.await(() -> device.points.size() == 1 && PreferenceCtl.getData(Host.app(), "send_position_time").length() > 1);
        Map<String, String> point = device.points.get(0);
        assertEquals("35.5", point.get("point[lat]"));
        assertEquals("139.25", point.get("point[lng]"));
        assertEquals("12", point.get("point[accuracy]"));
        assertTrue(point.get("point[terminal_time]").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // within the hour nothing is sent; after it, a fresh last known fix is sent at once
        shadowOf(Host.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                location(LocationManager.GPS_PROVIDER, 36.0, 140.0, 1000));
        assertEquals(-1, timeout().atTimeout());
        PreferenceCtl.setData(Host.app(), "send_position_time", Long.toString(System.currentTimeMillis() - 3600001L));
        timeout();
        Host.await(() -> device.points.size() == 2);
        assertEquals("36.0", device.points.get(1).get("point[lat]"));
    }

    @Test
    public void tenLocationFailuresOpenTheLocationSetting() throws Exception {
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        registeredDevice();
        PreferenceCtl.setData(Host.app(), Constants.PREF_KEY_LOCATION_NG_COUNTER, "9");
        timeout();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        timeout();
        assertEquals(LocationSettingActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationCounterRules() {
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        for (int i = 0; i < 10; i++) {
            assertEquals(CheckResult.NG_UNDER_LIMIT, LocationSetting.checkLocationSetting(Host.app()));
        }
        assertEquals(CheckResult.NG_OVER_LIMIT, LocationSetting.checkLocationSetting(Host.app()));
        assertEquals("0", PreferenceCtl.getData(Host.app(), Constants.PREF_KEY_LOCATION_NG_COUNTER));

        LocationSetting.checkLocationSetting(Host.app());
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(CheckResult.OK, LocationSetting.checkLocationSetting(Host.app()));
        assertEquals("0", PreferenceCtl.getData(Host.app(), Constants.PREF_KEY_LOCATION_NG_COUNTER));
    }

    @Test
    public void aPositionIsRefusedWithoutCoordinatesAndPostedOnlyForARegisteredDevice() throws Exception {
        Host.signIn("bob@example.com");
        DeviceNickname.storeNickname(Host.app(), "Bob's phone");
        WelmevikService service = Robolectric.buildService(WelmevikService.class).create().get();
        assertEquals(-4, service.sendPositionInfo((Location) null));
        assertEquals(-3, service.sendPositionInfo(location(LocationManager.GPS_PROVIDER, 0.0, 139.0, 0)));

        // without a device id the position is not sent: the device is registered first
        PostPositionCtl ppc = new PostPositionCtl(Host.app());
        assertEquals(-1, ppc.postPosition("35.0", "139.0", "5", "reg-9", System.currentTimeMillis()));
        Host.await(() -> DeviceId.isDeviceId(Host.app()));
        AppServer.Device device = server.devices.get(Integer.valueOf(DeviceId.getDeviceId(Host.app())));
        assertEquals("reg-9", device.fields.get("device[registration_id]"));
        assertTrue(device.points.isEmpty());
        assertEquals(0, ppc.postPosition("35.0", "139.0", "5", "reg-9", System.currentTimeMillis()));
        Host.await(() -> device.points.size() == 1);
    }

    @Test
    public void aRegistrationWithoutAnswerStoresNoIdAndClosesTheClient() throws Exception {
        Host.signIn("dee@example.com");
        server.stop();
        ReflectionHelpers.setStaticField(Host.class, "server", null); // the next test starts a new one
        boolean[] closed = {false};
        FmaServerDevice registration = new FmaServerDevice(Host.app()) {
            @Override
            public void sessionClose() {
                super.sessionClose();
                closed[0] = true;
            }
        };
        assertEquals(0, registration.post("Dee's phone", "reg-1"));
        Host.await(() -> closed[0]);
        assertFalse(DeviceId.isDeviceId(Host.app()));
    }

    @Test
    public void theBoundServiceApiSendsLocatesReportsProvidersAndPurchases() throws Exception {
        Host.signIn("cy@example.com");
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Host.bindWelmevikService();
        WelmevikServiceConnector connector = new WelmevikServiceConnector();
        connector.connect(Host.app());
        ShadowLooper.idleMainLooper();
        IWelmevikService api = connector.getServiceInterface();

        Location last = location(LocationManager.GPS_PROVIDER, 35.0, 139.0, 5 * 60000);
        shadowOf(Host.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        assertEquals(35.0, api.igetLocation().getLatitude(), 0);
        assertTrue(api.igetProviderInfo().contains("[" + LocationManager.GPS_PROVIDER));
        assertFalse(api.igetProviderInfo().contains(LocationManager.NETWORK_PROVIDER));
        api.isendPositionInfo(); // the last fix is too old: the provider is asked
        assertFalse(shadowOf(Host.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        api.isendPurchaseInfo("test101", "123", "0", "order-1");
        api.isendPurchaseInfo("test102", "456", "2", "order-2");
        Host.await(() -> PreferenceCtl.isExist(Host.app(), "product_id_test101")
                && PreferenceCtl.isExist(Host.app(), "product_id_test102"));
        assertEquals(2, server.purchases.size());
        for (AppServer.Purchase p : server.purchases) {
            assertEquals(String.valueOf(p.id), PreferenceCtl.getData(Host.app(), "product_id_" + p.product));
            assertEquals(p.product.equals("test101") ? "order-1" : "order-2", p.fields.get("purchase[token]"));
        }
    }
}
