// Stand-in for the Play Billing library's QueryPurchasesParams: the product type.
package com.android.billingclient.api;

public class h0_2 {
    String type;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final h0_2 params = new h0_2();

        public a_2 b(String productType) {
            params.type = productType;
            return this;
        }

        public h0_2 a() {
            return params;
        }
    }
}
