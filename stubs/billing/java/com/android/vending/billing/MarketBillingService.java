/*
 * Stand-in for Google Play's in-app billing v2 service, which is not rebuilt. It always answers
 * unpaid: billing is supported, a purchase request is answered RESULT_USER_CANCELED with no
 * purchase, and restoring transactions finds nothing. A test binds it for the action
 * com.android.vending.billing.MarketBillingService.BIND.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MarketBillingService extends Service {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_DEVELOPER_ERROR = 5;

    /** The methods of the requests received, in order. */
    public final List<String> requests = new ArrayList<>();
    private long nextRequestId = 1;

    private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            String method = request.getString("BILLING_REQUEST");
            requests.add(method);
            Bundle response = new Bundle();
            response.putLong("REQUEST_ID", nextRequestId++);
            if ("REQUEST_PURCHASE".equals(method)) {
                response.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            } else if ("CHECK_BILLING_SUPPORTED".equals(method) || "RESTORE_TRANSACTIONS".equals(method)
                    || "GET_PURCHASE_INFORMATION".equals(method)) {
                response.putInt("RESPONSE_CODE", RESULT_OK);
            } else {
                response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            }
            return response;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
