// Stand-in for the Play Billing library's AcknowledgePurchaseParams (a builder of itself).
package com.android.billingclient.api;

public class b_2 {
    String token;

    public static b_2 b() {
        return new b_2();
    }

    public b_2 b(String purchaseToken) {
        token = purchaseToken;
        return this;
    }

    /**
     * Builds with no check; the library's build rejects a missing token.
     */
    public b_2 a() {
        return this;
    }
}
