package net.welmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.welmevik.activity.PurchaseActivity;
import net.welmevik.common.PreferenceCtl;
import net.welmevik.server.AppServer;
import net.welmevik.service.billing.Constants.PurchaseState;
import net.welmevik.service.billing.Constants.ResponseCode;
import net.welmevik.service.billing.PurchaseDatabase;
import net.welmevik.service.billing.ResponseHandler;
import net.welmevik.service.billing.WelmevikBillingService;
import net.welmevik.service.billing.WelmevikPurchaseActivity1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static final int[] BUY_BUTTONS = {R.id.purchase_button_subscription, R.id.purchase_button_test102,
            R.id.purchase_button_test103, R.id.purchase_button_test104, R.id.purchase_button_test105};
    private final List<Bundle> sent = new ArrayList<>();
    private AppServer server;

    @Before
    public void forgetEarlierScreens() {
        ResponseHandler.register(null);
    }

    @Test
    public void purchaseScreenChecksBillingBuysUploadsAndRestores() throws Exception {
        WelmevikPurchaseActivity1 activity = openPurchaseScreen();
        assertEquals("[Subscribe to keep welmevik running.] [Subscribe] [test102] [test103] [test104] [test105] "
                + "[Upload] [Restore] ", Host.texts(activity.findViewById(android.R.id.content)));
        assertEquals("subscription billing supported.", ShadowToast.getTextOfLatestToast());

        for (int id : BUY_BUTTONS) {
            activity.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < BUY_BUTTONS.length; i++) {
            assertTrue(logged("WelmevikPurchaseObserver", "onRequestPurchaseResponse() test10" + (i + 1)
                    + ": RESULT_USER_CANCELED"));
            assertTrue(activity.findViewById(BUY_BUTTONS[i]).isEnabled());
        }

        activity.findViewById(R.id.purchase_button_upload).performClick();
        Host.await(() -> PreferenceCtl.getData(Host.app(), "product_id_test002") != null);
        AppServer.Purchase upload = server.purchases.get(0);
        assertEquals("test002 0 1234567890abcdefg", upload.product + " " + upload.fields.get("purchase[status]")
                + " " + upload.fields.get("purchase[token]"));
        assertEquals(String.valueOf(upload.id), PreferenceCtl.getData(Host.app(), "product_id_test002"));

        activity.findViewById(R.id.purchase_button_restore_transaction).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("db_initialized", false));
        assertEquals("[CHECK_BILLING_SUPPORTED subs, REQUEST_PURCHASE test101 subs, REQUEST_PURCHASE test102 subs, "
                + "REQUEST_PURCHASE test103 subs, REQUEST_PURCHASE test104 subs, REQUEST_PURCHASE test105 subs, "
                + "RESTORE_TRANSACTIONS]", requests());
    }

    @Test
    public void paidStateChangeIsStoredReportedAndDisablesItsButtonUntilRefunded() throws Exception {
        WelmevikPurchaseActivity1 activity = openPurchaseScreen();
        storeSendsStateChange("o1", "test101", 0);
        storeSendsStateChange("o3", "test103", 0);
        Host.await(() -> server.purchases.size() == 2);

        assertEquals("[test101 123 0 o1, test103 123 0 o3]", reports());
        assertFalse(activity.findViewById(R.id.purchase_button_subscription).isEnabled());
        assertFalse(activity.findViewById(R.id.purchase_button_test103).isEnabled());
        assertTrue(activity.findViewById(R.id.purchase_button_test102).isEnabled());
        assertEquals(activity.getString(R.string.purchase_description_after),
                ((TextView) activity.findViewById(R.id.purchase_description_text_view)).getText().toString());
        PurchaseDatabase db = new PurchaseDatabase(Host.app());
        assertEquals("[test101 1, test103 1]", purchased(db));
        assertEquals("[o1 PURCHASED 123 ]", history(db, "test101"));

        storeSendsStateChange("o1", "test101", 2);
        Host.await(() -> server.purchases.size() == 3);
        assertEquals("[test101 123 0 o1, test101 123 2 o1, test103 123 0 o3]", reports());
        assertTrue(activity.findViewById(R.id.purchase_button_subscription).isEnabled());
        assertEquals("[test103 1]", purchased(db));
        db.close();
    }

    @Test
    public void storeResultForRequestCode500ReachesTheServer() throws Exception {
        WelmevikPurchaseActivity1 activity = openPurchaseScreen();
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"o4\",\"productId\":\"test104\","
                + "\"purchaseTime\":456,\"purchaseState\":0,\"purchaseToken\":\"tok4\"}");
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 500),
                ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, data));
        Host.await(() -> server.purchases.size() == 1);
        assertEquals("[test104 456 0 tok4]", reports());
    }

    @Test
    public void oldPurchaseScreenChecksSubscriptionsAndRequestsTest001() {
        bindStore();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("[Subscribe] ", Host.texts(activity.findViewById(android.R.id.content)));

        activity.findViewById(R.id.purchase_button_subscription).performClick();
        assertEquals("[CHECK_BILLING_SUPPORTED subs, REQUEST_PURCHASE test001 inapp]", requests());
        assertEquals("net.welmevik 2", sent.get(1).getString("PACKAGE_NAME") + " " + sent.get(1).getString("API_VERSION"));
    }

    @Test
    public void databaseCountsPurchasedOrdersPerProductAndKeepsEachOrdersLastState() {
        PurchaseDatabase db = new PurchaseDatabase(Host.app());
        assertEquals(1, db.updatePurchase("o1", "test101", PurchaseState.PURCHASED, 100, ""));
        assertEquals(2, db.updatePurchase("o2", "test101", PurchaseState.PURCHASED, 200, "p"));
        assertEquals(1, db.updatePurchase("o3", "test102", PurchaseState.PURCHASED, 300, ""));
        assertEquals("[test101 2, test102 1]", purchased(db));

        assertEquals(1, db.updatePurchase("o1", "test101", PurchaseState.REFUNDED, 100, ""));
        assertEquals(0, db.updatePurchase("o2", "test101", PurchaseState.CANCELED, 200, "p"));
        assertEquals("[test102 1]", purchased(db));
        assertEquals("[o1 REFUNDED 100 , o2 CANCELED 200 p]", history(db, "test101"));
        db.close();
    }

    @Test
    public void statesAndResponseCodesKeepTheStoresNumbers() {
        PurchaseState[] states = {PurchaseState.PURCHASED, PurchaseState.CANCELED, PurchaseState.REFUNDED};
        for (int i = 0; i < states.length; i++) {
            assertEquals(i, PurchaseState.toInt(states[i]));
            assertEquals(states[i], PurchaseState.valueOf(i));
        }
        assertEquals(ResponseCode.RESULT_USER_CANCELED, ResponseCode.valueOf(1));
        assertEquals(ResponseCode.RESULT_DEVELOPER_ERROR, ResponseCode.valueOf(5));
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.valueOf(7));
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.valueOf(-1));
    }

    @Test
    public void requestsWaitUntilTheStoreConnectsAndAreRefusedWhereItCannotBeBound() {
        bindStore();
        WelmevikBillingService billing = new WelmevikBillingService();
        billing.setContext(Host.app());
        assertTrue(billing.checkBillingSupported("subs"));
        assertTrue(billing.requestPurchase("test103", "subs", ""));
        assertTrue(billing.restoreTransactions());
        assertEquals("[]", requests());

        ShadowLooper.idleMainLooper();
        assertEquals("[CHECK_BILLING_SUPPORTED subs, REQUEST_PURCHASE test103 subs, RESTORE_TRANSACTIONS]", requests());
        assertEquals(1, shadowOf(Host.app()).getBoundServiceConnections().size());
        assertTrue(billing.requestPurchase("test104", "subs", ""));
        assertEquals(4, sent.size());

        billing.unbind();
        shadowOf(Host.app()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        assertFalse(billing.requestPurchase("test105", "subs", ""));
        ShadowLooper.idleMainLooper();
        assertEquals(4, sent.size());
    }

    /** Signs in, binds the app service and the store, and opens the purchase screen as Android would. */
    private WelmevikPurchaseActivity1 openPurchaseScreen() throws Exception {
        server = Host.server();
        Host.signIn("a@example.com");
        Host.bindWelmevikService();
        bindStore();
        WelmevikPurchaseActivity1 activity = Robolectric.buildActivity(WelmevikPurchaseActivity1.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Binds the unpaid stand-in behind a binder that keeps each request the app sends it. */
    private void bindStore() {
        MarketBillingService store = Host.bindStore();
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        IMarketBillingService standIn = IMarketBillingService.Stub.asInterface(store.onBind(bind));
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(Host.app(), MarketBillingService.class), new IMarketBillingService.Stub() {
                    @Override
                    public Bundle sendBillingRequest(Bundle request) throws android.os.RemoteException {
                        sent.add(request);
                        return standIn.sendBillingRequest(request);
                    }
                });
    }

    /** The broadcast the store sends when an order changes state (0 purchased, 1 canceled, 2 refunded). */
    private static void storeSendsStateChange(String orderId, String productId, int state) {
        Host.app().sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra(
                "inapp_signed_data", "{\"nonce\":1,\"orders\":[{\"orderId\":\"" + orderId + "\",\"productId\":\""
                        + productId + "\",\"purchaseTime\":123,\"purchaseState\":" + state
                        + ",\"developerPayload\":\"\"}]}"));
        ShadowLooper.idleMainLooper();
    }

    private String requests() {
        return sent.stream().map(b -> Stream.of("BILLING_REQUEST", "ITEM_ID", "ITEM_TYPE").map(b::getString)
                .filter(Objects::nonNull).collect(Collectors.joining(" "))).collect(Collectors.toList()).toString();
    }

    private String reports() {
        return server.purchases.stream().map(p -> p.product + " " + p.fields.get("purchase[time]") + " "
                + p.fields.get("purchase[status]") + " " + p.fields.get("purchase[token]")).sorted()
                .collect(Collectors.toList()).toString();
    }

    private static String purchased(PurchaseDatabase db) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.queryAllPurchasedItems()) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1));
            }
        }
        rows.sort(null);
        return rows.toString();
    }

    private static String history(PurchaseDatabase db, String productId) {
        return db.getPurchaseHistorySelectByProdutId(productId).stream().map(d -> d.orderId + " " + d.state + " "
                + d.purchaseTime + " " + d.developerPayload).collect(Collectors.toList()).toString();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
