// Stand-in for the Play Billing library's BillingFlowParams and its builders.
package com.android.billingclient.api;

import java.util.List;

public class o_2 {
    String accountId;
    List<b_2> products;
    d update;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final o_2 params = new o_2();

        public a_2 c(String obfuscatedAccountId) {
            params.accountId = obfuscatedAccountId;
            return this;
        }

        public a_2 e(List<b_2> products) {
            params.products = products;
            return this;
        }

        public a_2 g(d update) {
            params.update = update;
            return this;
        }

        public o_2 a() {
            return params;
        }
    }

    /** Product with its offer token. */
    public static class b_2 {
        a0_2 details;

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private final b_2 params = new b_2();

            public a_2 c(a0_2 details) {
                params.details = details;
                return this;
            }

            /**
             * The offer token is dropped here, while the Play Billing builder keeps it for the
             * purchase flow.
             */
            public a_2 b(String offerToken) {
                return this;
            }

            public b_2 a() {
                return params;
            }
        }
    }

    /** Subscription update: the replaced purchase's token and the replacement mode. */
    public static class d {
        String token;

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private final d params = new d();

            public a_2 b(String token) {
                params.token = token;
                return this;
            }

            /**
             * The replacement mode is ignored; only the replaced purchase's token is kept.
             */
            public a_2 g(int replacementMode) {
                return this;
            }

            public d a() {
                return params;
            }
        }
    }
}
