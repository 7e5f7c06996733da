// Stand-in for the Play Billing library's ConsumeParams (a builder of itself).
package com.android.billingclient.api;

public class q_2 {
    String token;

    public static q_2 b() {
        return new q_2();
    }

    public q_2 b(String purchaseToken) {
        token = purchaseToken;
        return this;
    }

    public q_2 a() {
        return this;
    }
}
