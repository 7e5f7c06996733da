// Stand-in for the Play Billing library's PurchasesResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface d0_2 {
    void onQueryPurchasesResponse(p_2 billingResult, List<Purchase> purchases);
}
