/*
 * Declares the native calls through which the Java billing code reports to the game: product data
 * and query failures, purchase and subscription outcomes, set-up failures, the advertising id, and
 * the link of an order to its metadata. Their status arguments use the IAP_ codes of BillingUtils.
 */
package com.seltavan.africaglam.purchase;

/**
 * The game's store side. Each method is implemented by the native game code and is called on the
 * GL thread.
 */
public class InappPurchaseManager {
    public static native void associatePurchaseWithClosestMetadata(String productId, long purchaseTime, String orderId);

    public static native void purchaseCompleted(int status, String productId, String description, String transactionId, long purchaseTime);

    public static native void purchaseFailed(int status, String productId, String reason, long purchaseTime);

    public static native void purchaseSetupFailed(int status, String message, String productId);

    public static native void setGoogleAdId(String adId);

    public static native void skuDataReceived(String productsJson);

    public static native void skuQuerryFailed(int status, String message);

    public static native void subscriptionReceived(int status, String productId, String description, String transactionId, long purchaseTime);
}
