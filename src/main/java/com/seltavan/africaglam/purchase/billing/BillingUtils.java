/*
 * Turns billing-library integers into readable names for logs and into the smaller status set that
 * the native store takes. Response codes go through mapBillingResponseCodeToIAPManagerStatus and
 * server results through mapVerificationStatusToIAPManagerStatus; each sends unlisted values to a
 * failure status, so an unexpected code never throws. It also hashes text to Base64 SHA-256 and
 * turns a product into a three-field JSON object.
 */
package com.seltavan.africaglam.purchase.billing;

import com.android.billingclient.api.a0_2;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Names of billing response codes, purchase states and verification statuses, and their mapping to
 * the statuses of InappPurchaseManager.
 */
public class BillingUtils {
    // Statuses of InappPurchaseManager. 0 is success.
    public static final int IAP_SUCCESS = 0;
    public static final int IAP_CANCELLED = 1;
    public static final int IAP_FAILED = 2;
    public static final int IAP_UNAVAILABLE = 3;
    public static final int IAP_ALREADY_OWNED = 4;
    public static final int IAP_NETWORK_ERROR = 5;
    public static final int IAP_VERIFICATION_FAILED = 6;
    public static final int IAP_VERIFICATION_RETRY = 7;
    /**
     * The status that a disconnected service (-1) maps to.
     */
    public static final int IAP_NOT_READY = 8;
    public static final int IAP_NO_PRODUCT_DETAILS = 9;

    // Verification statuses: the server's answers, and NO_RESPONSE when there is none.
    public static final int VERIFICATION_NO_RESPONSE = -1;
    public static final int VERIFICATION_VERIFIED = 0;
    public static final int VERIFICATION_NOT_VERIFIED = 1;
    /**
     * Kept apart from the 0 and 1 answers because it maps to a retry status rather than to a
     * failure.
     */
    public static final int VERIFICATION_TRY_AGAIN = 100;

    /**
     * Any code not listed, such as 9 or -4, gives UNKNOWN.
     */
    public static String getBillingResponseCodeAsString(int code) {
        switch (code) {
            case -3: return "SERVICE_TIMEOUT";
            case -2: return "FEATURE_NOT_SUPPORTED";
            case -1: return "SERVICE_DISCONNECTED";
            case 0: return "OK";
            case 1: return "USER_CANCELED";
            case 2: return "SERVICE_UNAVAILABLE";
            case 3: return "BILLING_UNAVAILABLE";
            case 4: return "ITEM_UNAVAILABLE";
            case 5: return "DEVELOPER_ERROR";
            case 6: return "ERROR";
            case 7: return "ITEM_ALREADY_OWNED";
            case 8: return "ITEM_NOT_OWNED";
            case 12: return "NETWORK_ERROR";
            default: return "UNKNOWN";
        }
    }

    public static String getPurchaseStateAsString(int state) {
        switch (state) {
            case 0: return "UNSPECIFIED_STATE";
            case 1: return "PURCHASED";
            case 2: return "PENDING";
            default: return "UNKNOWN";
        }
    }

    public static String getVerificationStatusAsString(int status) {
        switch (status) {
            case VERIFICATION_NO_RESPONSE: return "NO_RESPONSE";
            case VERIFICATION_VERIFIED: return "VERIFIED";
            case VERIFICATION_NOT_VERIFIED: return "NOT_VERIFIED";
            case VERIFICATION_TRY_AGAIN: return "TRY_AGAIN";
            default: return "UNKNOWN";
        }
    }

    /**
     * For example, 4 gives IAP_UNAVAILABLE (3), 12 gives IAP_NETWORK_ERROR (5), and 5, 6, 8 or -2
     * fall to IAP_FAILED (2).
     */
    public static int mapBillingResponseCodeToIAPManagerStatus(int code) {
        switch (code) {
            case 0: return IAP_SUCCESS;
            case 1: return IAP_CANCELLED;
            case -1: return IAP_NOT_READY;
            case 3:
            case 4: return IAP_UNAVAILABLE;
            case 7: return IAP_ALREADY_OWNED;
            case -3:
            case 2:
            case 12: return IAP_NETWORK_ERROR;
            default: return IAP_FAILED;
        }
    }

    /**
     * 0 gives IAP_SUCCESS; -1 gives IAP_NETWORK_ERROR (5), the same as a connection failure; 100
     * gives IAP_VERIFICATION_RETRY (7); and 1 or any other value gives IAP_VERIFICATION_FAILED
     * (6).
     */
    public static int mapVerificationStatusToIAPManagerStatus(int status) {
        switch (status) {
            case VERIFICATION_VERIFIED: return IAP_SUCCESS;
            case VERIFICATION_NO_RESPONSE: return IAP_NETWORK_ERROR;
            case VERIFICATION_TRY_AGAIN: return IAP_VERIFICATION_RETRY;
            default: return IAP_VERIFICATION_FAILED;
        }
    }

    /**
     * Returns null when SHA-256 is not available.
     */
    public static String getSHA256InBase64(String text) {
        try {
            // Hashes the UTF-8 bytes; the 32-byte digest encodes to 44 Base64 characters ending in
            // one '='.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            // A null text throws on getBytes and also lands here, giving null.
            return null;
        }
    }

    /**
     * Only these three keys are set; nothing else from the argument goes into the object.
     */
    public static JsonObject productDetailsToJsonObject(a0_2 productDetails) {
        JsonObject json = new JsonObject();
        json.addProperty("productId", productDetails.d());
        json.addProperty("type", productDetails.e());
        json.addProperty("price", productDetails.b());
        return json;
    }
}
