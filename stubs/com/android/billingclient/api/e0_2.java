// Stand-in for the Play Billing library's BillingClientStateListener.
package com.android.billingclient.api;

public interface e0_2 {
    void onBillingSetupFinished(p_2 billingResult);

    void onBillingServiceDisconnected();
}
