// Stand-in for the Play Billing library's Purchase, as the store stand-in makes it (always purchased).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;
    private final int order;
    private final long time = System.currentTimeMillis();
    boolean acknowledged;

    Purchase(String productId, int order) {
        this.products = List.of(productId);
        this.order = order;
    }

    public String c() {
        return "GPA.0000-" + order;
    }

    public String i() {
        return "token-" + order;
    }

    public List<String> f() {
        return products;
    }

    public int g() {
        return 1;
    }

    public long h() {
        return time;
    }

    public boolean m() {
        return acknowledged;
    }
}
