/*
 * Gson fills the private fields by name through reflection, with no setters; a key missing from
 * the JSON leaves its field at 0, false or null.
 */
package com.seltavan.africaglam.purchase.verification;

/**
 * The verification server's answer, read from its JSON by gson.
 */
public class VerificationPurchaseResponse {
    private int status;
    private boolean verified;
    private String productId;
    private String transactionId;
    private String description;

    public int getStatus() {
        return status;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getProductId() {
        return productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getDescription() {
        return description;
    }
}
