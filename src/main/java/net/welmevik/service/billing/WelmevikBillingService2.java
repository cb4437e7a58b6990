/*
 * Exposes a bound Android service whose binder implements the market billing interface and answers
 * every sendBillingRequest with null. It also holds a connection callback that stores the remote
 * billing interface in imbs when connected and clears it when disconnected.
 */
package net.welmevik.service.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

public class WelmevikBillingService2 extends Service {
    private static final String TAG = "DokosumaBillingService2";



    /**
     * Set by onServiceConnected and reset to null by onServiceDisconnected, so it is null whenever
     * no connection is live.
     */
    IMarketBillingService imbs;

    private final IMarketBillingService.Stub iBinder = new IMarketBillingService.Stub() {

        @Override
        public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            imbs = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Market Billingとの接続を確立
            imbs = com.android.vending.billing.IMarketBillingService.Stub.asInterface(service);
        }

    };

}
