// Stand-in for the Play Billing library's PurchaseHistoryRecord: products and token.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final List<String> products;
    private final String token;

    PurchaseHistoryRecord(List<String> products, String token) {
        this.products = products;
        this.token = token;
    }

    public List<String> c() {
        return products;
    }

    public String e() {
        return token;
    }
}
