// Stand-in for the Play Billing library's BillingResult: response code and debug message.
package com.android.billingclient.api;

public class p_2 {
    private final int code;
    private final String message;

    p_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
