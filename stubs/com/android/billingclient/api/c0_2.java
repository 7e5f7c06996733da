// Stand-in for the Play Billing library's PurchaseHistoryResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface c0_2 {
    void onPurchaseHistoryResponse(p_2 billingResult, List<PurchaseHistoryRecord> records);
}
