// Stand-in for the Play Billing library's QueryPurchaseHistoryParams: the product type.
package com.android.billingclient.api;

public class g0_2 {
    String type;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final g0_2 params = new g0_2();

        public a_2 b(String productType) {
            params.type = productType;
            return this;
        }

        /**
         * An unset type passes here; the library's build throws.
         */
        public g0_2 a() {
            return params;
        }
    }
}
