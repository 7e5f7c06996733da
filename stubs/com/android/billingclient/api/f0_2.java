// Stand-in for the Play Billing library's QueryProductDetailsParams and its product entries.
package com.android.billingclient.api;

import java.util.List;

public class f0_2 {
    List<b_2> products;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final f0_2 params = new f0_2();

        public a_2 b(List<b_2> products) {
            params.products = products;
            return this;
        }

        /**
         * Builds with no checks; the library rejects an empty list or mixed product types.
         */
        public f0_2 a() {
            return params;
        }
    }

    public static class b_2 {
        String id;
        String type;

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private final b_2 product = new b_2();

            public a_2 b(String productId) {
                product.id = productId;
                return this;
            }

            public a_2 c(String productType) {
                product.type = productType;
                return this;
            }

            public b_2 a() {
                return product;
            }
        }
    }
}
