// Stand-in: the interface of Google Play's in-app billing v2 service, written from the app's
// calls (WelmevikBillingService, WelmevikBillingService2). The store itself is not rebuilt.
package com.android.vending.billing;

import android.os.Bundle;

interface IMarketBillingService {
    Bundle sendBillingRequest(in Bundle bundle);
}
