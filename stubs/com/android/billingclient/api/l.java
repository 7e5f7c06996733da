// Stand-in for the Play Billing library's PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void onPurchasesUpdated(p_2 billingResult, List<Purchase> purchases);
}
