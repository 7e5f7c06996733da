/*
 * Builds a JSON request from the setup values, a username, the product type and fields of the
 * Purchase, then POSTs it on a background thread. The listener is answered on the main thread with
 * the parsed reply or an error. setup must run first, or appId, packageName and deviceId are null
 * in the request. A counter is raised before the request and lowered before the listener runs; it
 * backs isPurchaseVerificationInProgress.
 */
package com.seltavan.africaglam.purchase.verification;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltavan.africaglam.AfricaGlam;
import com.seltavan.africaglam.R;
import com.seltavan.africaglam.purchase.billing.BillingUtils;
import com.seltavan.africaglam.purchase.billing.ProductTypeWrapper;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Sends purchases to the verification server, whose URL is the string resource
 * verification_server_url. The request runs in the background; the listener is answered on the
 * main thread.
 */
public class BillingVerificationManager {

    public interface OnPurchaseVerifiedListener {
        void purchaseVerified(VerificationPurchaseResponse purchaseResponse);

        void responseError(int status, String token, String transactionId);
    }

    private static String sAppId;
    private static String sPackageName;
    private static String sDeviceId;
    // Changed and read on the main thread only.
    private static int sVerificationsInProgress;

    public static void setup(String appId, String packageName, String deviceId) {
        sAppId = appId;
        sPackageName = packageName;
        sDeviceId = deviceId;
    }

    public static boolean isPurchaseVerificationInProgress() {
        // With two requests started and one answered, the count is 1, so this is still true.
        return sVerificationsInProgress > 0;
    }

    public static void sVerifyPurchase(Purchase purchase, ProductTypeWrapper type, String username,
                                       OnPurchaseVerifiedListener listener) {
        JsonObject request = new JsonObject();
        request.addProperty("appId", sAppId);
        request.addProperty("packageName", sPackageName);
        request.addProperty("deviceId", sDeviceId);
        request.addProperty("username", username);
        // A null type sends a null type field rather than throwing.
        request.addProperty("type", type == null ? null : type.typeString);
        request.addProperty("productId", purchase.f().get(0));
        request.addProperty("orderId", purchase.c());
        request.addProperty("purchaseToken", purchase.i());
        request.addProperty("purchaseTime", purchase.h());
        // Read on the calling thread and captured by the task.
        String url = Cocos2dxActivity.getContext().getString(R.string.verification_server_url);
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Raised on the calling thread, so callers must be on the main thread to keep the
        // counter's main-thread rule. Anything thrown while the request is built happens before
        // this point and leaves the count alone.
        sVerificationsInProgress++;
        AfricaGlam.runInBackground(() -> {
            VerificationPurchaseResponse response = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                // An HTTP error status makes getInputStream throw, which the catch turns into no
                // answer. An empty body parses to null and also ends in responseError.
                response = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), VerificationPurchaseResponse.class);
            } catch (Exception e) {
                // no answer: reported as an error below
            }

            final VerificationPurchaseResponse finalResponse = response;
            mainHandler.post(() -> {
                // Lowered before the listener runs, so inside the callback
                // isPurchaseVerificationInProgress no longer counts this request.
                sVerificationsInProgress--;
                if (finalResponse != null) {
                    listener.purchaseVerified(finalResponse);
                } else {
                    // Passes i() and c(), the same values that were sent as purchaseToken and
                    // orderId.
                    listener.responseError(BillingUtils.VERIFICATION_NO_RESPONSE, purchase.i(), purchase.c());
                }
            });
        });
    }
}
