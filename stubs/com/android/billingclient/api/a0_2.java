// Stand-in for the Play Billing library's ProductDetails: id, type, price and one offer.
package com.android.billingclient.api;

import java.util.List;

public class a0_2 {
    private final String id;
    private final String type;
    private final String price;

    a0_2(String id, String type, String price) {
        this.id = id;
        this.type = type;
        this.price = price;
    }

    public String d() {
        return id;
    }

    public String e() {
        return type;
    }

    public String b() {
        return price;
    }

    /**
     * This stub gives one offer even for in-app products, where Play Billing gives null.
     */
    public List<e_2> f() {
        return List.of(new e_2("offer-" + id));
    }

    /** Subscription offer. */
    public static class e_2 {
        private final String token;

        e_2(String token) {
            this.token = token;
        }

        public String d() {
            return token;
        }
    }
}
