/*
 * Wraps a billing client for the AfricaGlam activity and passes product and purchase events to
 * native code on the GL thread. onCreate builds and connects the client. Product-detail replies
 * fill the two maps, and once replies of both types have arrived the details go to native code and
 * owned purchases are queried. Each purchase passes through handlePurchase into
 * currentlyHandledPurchases and on to BillingVerificationManager; purchaseVerified then consumes
 * or acknowledges it, and purchaseHandlingCompleted takes it off the list. Tokens whose
 * consumption failed are kept in SharedPreferences and consumed the next time that purchase is
 * handled, and nothing is handled until resumePurchaseHandling clears the pause flag.
 */
package com.seltavan.africaglam.purchase.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.a0_2;
import com.android.billingclient.api.b0_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c0_2;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.e0_2;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.g0_2;
import com.android.billingclient.api.h0_2;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.seltavan.africaglam.AfricaGlam;
import com.seltavan.africaglam.CrashReporter;
import com.seltavan.africaglam.purchase.InappPurchaseManager;
import com.seltavan.africaglam.purchase.verification.BillingVerificationManager;
import com.seltavan.africaglam.purchase.verification.VerificationPurchaseResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The instance is passed as the listener to the client builder (g), to the connect call (w) and to
 * the product-details request (n), so onPurchasesUpdated, the setup and disconnect callbacks and
 * onProductDetailsResponse all arrive on this object.
 */
public class HollywoodBillingClient implements l, e0_2, b0_2, BillingVerificationManager.OnPurchaseVerifiedListener {

    private static final String TAG = "HollywoodBillingClient";

    /**
     * createInstance replaces any earlier instance without disposing its client, and getInstance
     * returns null until createInstance has run.
     */
    private static volatile HollywoodBillingClient INSTANCE;

    private static final String PREFERENCES_NAME = "com.seltavan.africaglam.BillingPreferences";
    /**
     * The stored value is one string of purchase tokens separated by whitespace, for example "tokA
     * tokB".
     */
    private static final String PENDING_CONSUMPTION_KEY = "purchaseTokensPendingConsumption";

    /**
     * 10 * 1000 ms, so a lost connection is retried after ten seconds.
     */
    private static final int RECONNECT_DELAY_MILLIS = 10 * 1000;

    public static HollywoodBillingClient createInstance(AfricaGlam activity) {
        INSTANCE = new HollywoodBillingClient(activity);
        return INSTANCE;
    }

    public static HollywoodBillingClient getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    private final AfricaGlam activity;
    private final Handler handler;
    /**
     * Kept as one field so that onDestroy can remove exactly the runnable that
     * onBillingServiceDisconnected posted.
     */
    private final Runnable reconnect = this::recreateAndConnectBillingClient;

    /**
     * Null before onCreate and after disposeBillingClient; isBillingClientReady checks this before
     * any call that needs a connection.
     */
    private j billingClient;

    /**
     * These flags are set by onProductDetailsResponse for each product type and cleared by the
     * public queryProductDetails; both must be true before details go to native code or purchases
     * are queried.
     */
    private boolean receivedInappDetails = false;
    private boolean receivedSubsDetails = false;

    /**
     * Starts true, so purchases found before resumePurchaseHandling are skipped rather than
     * handled.
     */
    private boolean purchaseHandlingPaused = true;

    /**
     * A key mapped to null marks a product that was requested but whose details have not arrived;
     * queryMissingProductDetails asks again for exactly those keys.
     */
    private final Map<String, a0_2> inappProductDetailsMap = new HashMap<>();
    private final Map<String, a0_2> subsProductDetailsMap = new HashMap<>();
    /**
     * Purchases between the start of handlePurchase and purchaseHandlingCompleted; the contains
     * check in handlePurchase stops a purchase being verified twice at once.
     */
    private final List<Purchase> currentlyHandledPurchases = new ArrayList<>();
    /**
     * Set by initiatePurchase; used to derive the account id for the purchase flow and passed to
     * purchase verification.
     */
    private String username;

    private HollywoodBillingClient(AfricaGlam activity) {
        this.activity = activity;
        // Bound to the main looper; runs the delayed reconnect and the 80 ms deferred failure
        // report in onPurchasesUpdated.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Either result ends handling for the token, so the purchase leaves currentlyHandledPurchases
     * and a later purchase query can pick it up again.
     */
    private void acknowledgePurchase(String purchaseToken) {

        b_2 acknowledgePurchaseParams = b_2.b().b(purchaseToken).a();
        billingClient.a(acknowledgePurchaseParams, billingResult -> {

            int status = billingResult.b();
            if (status == 0) {
                purchaseHandlingCompleted(purchaseToken, "acknowledgement success");
            } else {
                purchaseHandlingCompleted(purchaseToken, "acknowledgement failed with code " + BillingUtils.getBillingResponseCodeAsString(status));
            }
        });
    }

    /**
     * Returns early when already connected; the outcome of w arrives later in
     * onBillingSetupFinished, and an IllegalStateException from w is only sent to CrashReporter.
     */
    private void connectBillingClient() {
        if (isBillingClientReady()) {
            return;
        }

        try {
            billingClient.w(this);
        } catch (IllegalStateException exception) {
            CrashReporter.log("Billing client - IllegalStateException - " + exception.getMessage());
        }
    }

    /**
     * The result arrives asynchronously with the token. Status 0 ends handling and clears any
     * persisted pending entry; 8 reports a failure to native code; codes other than 0, 5 and 8
     * persist the token so the next handlePurchase consumes it without verifying again.
     */
    private void consumePurchase(String purchaseToken) {
        q_2 consumeParams = q_2.b().b(purchaseToken).a();
        billingClient.b(consumeParams, (billingResult, finalPurchaseToken) -> {
            int status = billingResult.b();

            if (status == 0) {
                purchaseHandlingCompleted(finalPurchaseToken, "successfully consumed");
                markConsumptionFinishedForToken(finalPurchaseToken);
            } else {
                if (status == 5) {
                    Purchase purchaseInHandling = getCurrentlyHandledPurchaseForPurchaseToken(finalPurchaseToken);
                    if (purchaseInHandling != null) {
                        purchaseInHandling.g();
                    }
                } else if (status == 8) {
                    purchaseFailedWithBillingResponseCode(getCurrentlyHandledPurchaseForPurchaseToken(finalPurchaseToken), status);
                } else {
                    // retried the next time the purchase is handled
                    markConsumptionPendingForToken(finalPurchaseToken);
                }

                // For status 8, purchaseFailed has already ended handling, so this call finds no
                // purchase and returns.
                purchaseHandlingCompleted(finalPurchaseToken, "consumption completed with code " + BillingUtils.getBillingResponseCodeAsString(status));
            }
        });
    }

    /*
     * Continues initiating of the purchase flow.
     * The account id passed to billing is a hash of the user name.
     */
    private void continueInitiatingPurchase(o_2.a_2 billingFlowBuilder, String productId,
                                            a0_2 productDetails) {

        // The account id is set only for a non-empty username whose hash BillingUtils could
        // compute; otherwise the flow starts without one.
        if (username != null && !username.isEmpty()) {
            String obfuscatedId = BillingUtils.getSHA256InBase64(username);
            if (obfuscatedId != null) {
                billingFlowBuilder.c(obfuscatedId);
            }
        }

        // GL resume is blocked before the flow starts; handleBillingFlowLaunchResult lifts the
        // block for the launch results that reach its last line.
        AfricaGlam.blockGLResume(true);
        p_2 billingResult = billingClient.l(activity, billingFlowBuilder.a());
        handleBillingFlowLaunchResult(billingResult, productId);
    }

    /**
     * The client is built with this object as its listener, so purchase updates reach
     * onPurchasesUpdated.
     */
    private void createBillingClient() {
        billingClient = j.m(activity)
        .g(this)
        .e().a();

    }

    /**
     * Ends the connection and releases the billing client.
     */
    private void disposeBillingClient() {
        // Calling this twice does nothing the second time; after it, isBillingClientReady returns
        // false until a new client is created.
        if (billingClient == null) {
            return;
        }

        billingClient.e();
        billingClient = null;
    }

    /**
     * Linear scan that returns the first purchase the validator accepts, or null when none does.
     */
    private Purchase getCurrentlyHandledPurchase(String uniqueId,
                                                 BiPredicate<String, Purchase> validator) {
        for (Purchase purchase : currentlyHandledPurchases) {
            if (validator.test(uniqueId, purchase)) {
                return purchase;
            }
        }

        return null;
    }

    /**
     * Matches c() against the id; purchaseVerified and responseError use it with the transaction
     * id from verification.
     */
    private Purchase getCurrentlyHandledPurchaseForOrderId(String orderId) {
        return getCurrentlyHandledPurchase(orderId,
                (id, purchase) -> purchase.c().equals(id)
        );
    }

    /**
     * Matches i(), the value this class passes around as the purchase token.
     */
    private Purchase getCurrentlyHandledPurchaseForPurchaseToken(String purchaseToken) {
        return getCurrentlyHandledPurchase(purchaseToken,
                (id, purchase) -> purchase.i().equals(id)
        );
    }

    /**
     * Returns a new mutable list that callers may edit, for example ["tokA", "tokB"] for "tokA
     * tokB", or an empty list when nothing is stored.
     */
    private List<String> getPurchaseTokensWithPendingConsumption() {

        SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String purchaseTokensString = sp.getString(PENDING_CONSUMPTION_KEY, "");

        if (purchaseTokensString == null || purchaseTokensString.trim().isEmpty()) {
            return new ArrayList<>();
        }

        return new ArrayList<>(Arrays.asList(purchaseTokensString.trim().split("\\s+")));
    }

    /**
     * Status 0 and status 7 for a subscription return before the last line, so
     * blockGLResume(false) is not called for them; every other path reaches it.
     */
    private void handleBillingFlowLaunchResult(p_2 billingResult, String productId) {

        int status = billingResult.b();

        if (status == 0) {
            // the purchase flow was launched, GL resume stays blocked
            return;

        } else if (status == 7) {

 
            String productType = getProductDetailsForProductId(productId).e();
            if ("subs".equals(productType)) {
                return;
            }

            // The query result arrives after blockGLResume(false) below has already run. Owned
            // purchases of this product are handled by state. Without one, a single history-based
            // consume attempt is made for the product.
            queryPurchases("inapp", (queryResult, purchases) -> {

                if (!isQueryResponseValid(queryResult, purchases)) {
                    return;
                }

                // Only purchases listing productId are looked at: state 1 is handled as usual,
                // state 2 reports a setup failure carrying the launch status, and any other state
                // tries a history-based consume.
                for (Purchase purchase : purchases) {
                    if (purchase.f().contains(productId)) {
                        if (purchase.g() == 1) {
                            handlePurchase(purchase);
                        } else if (purchase.g() == 2) {
                            activity.runOnGLThread(() -> InappPurchaseManager.purchaseSetupFailed(
                                    BillingUtils.mapBillingResponseCodeToIAPManagerStatus(status),
                                    billingResult.a(),
                                    productId
                            ));
                        } else {
                            tryConsumingLastPurchaseForProduct(productId);
                        }
                    }
                }
                // Also runs when the query returned no purchase for this product, for example an
                // empty list.
                if (purchases.stream().noneMatch(purchase -> purchase.f().contains(productId))) {
                    tryConsumingLastPurchaseForProduct(productId);
                }
            });

        } else {
            // Any other launch status is reported to native code as a setup failure with the
            // mapped status and the result message a().
            activity.runOnGLThread(() -> InappPurchaseManager.purchaseSetupFailed(
                    BillingUtils.mapBillingResponseCodeToIAPManagerStatus(status),
                    billingResult.a(),
                    productId
            ));
        }

        AfricaGlam.blockGLResume(false);
    }

    /**
     * Native code is told about the purchase's first product id, time and order id before any
     * guard, so this happens even when the client is not ready, handling is paused or the purchase
     * is already in handling.
     */
    private void handlePurchase(Purchase purchase) {
        activity.runOnGLThread(() -> InappPurchaseManager.associatePurchaseWithClosestMetadata(
                purchase.f().get(0),
                purchase.h(),
                purchase.c()
        ));

        if (!isBillingClientReady()) {

            return;
        }

        if (purchaseHandlingPaused) {

            return;
        }

        if (currentlyHandledPurchases.contains(purchase)) {
            return;
        }

        int purchaseState = purchase.g();
        String purchaseStateAsString = BillingUtils.getPurchaseStateAsString(purchaseState);

        // Added before branching, so each outcome below must end with purchaseHandlingCompleted,
        // directly or through a later callback.
        currentlyHandledPurchases.add(purchase);

        if (purchaseState == 1) {

            // A token persisted by a failed consume is consumed again at once, without a second
            // verification.
            if (isConsumptionPendingForToken(purchase.i())) {
                consumePurchase(purchase.i());
                return;
            } else if (purchase.m()) {
                purchaseHandlingCompleted(purchase.i(), "purchase already acknowledged");
                return;
            }


            // The type comes from the cached details of the first product id; it stays null when
            // there are no ids or no cached details, and purchaseVerified later relies on it.
            ProductTypeWrapper productType = null;
            if (!purchase.f().isEmpty()) {
                a0_2 productDetails = getProductDetailsForProductId(purchase.f().get(0));
                if (productDetails != null) {
                    productType = ProductTypeWrapper.findByTypeString(productDetails.e());
                }
            }

            // The verification result comes back through purchaseVerified or responseError, which
            // end handling.
            BillingVerificationManager.sVerifyPurchase(purchase, productType, username, this);
        } else if (purchaseState == 0 || purchaseState == 2) {

            purchaseHandlingCompleted(purchase.i(), "no handling for state " + purchaseStateAsString);
        }
    }

    /**
     * Requires both a built client and a true k() from it.
     */
    private boolean isBillingClientReady() {
        return billingClient != null && billingClient.k();
    }

    /**
     * Reads SharedPreferences on every call, so it always sees the latest applied value.
     */
    private boolean isConsumptionPendingForToken(String purchaseToken) {
        return getPurchaseTokensWithPendingConsumption().contains(purchaseToken);
    }

    /**
     * Only the status is checked: 0 is valid and every other value makes the callers ignore the
     * reply.
     */
    private boolean isQueryResponseValid(p_2 billingResult,
                                         List<Purchase> purchases) {

        int status = billingResult.b();

        if (status != 0) {
            return false;
        }

        return true;
    }

    /**
     * Rewrites the stored string without the token; with "a b c", removing b stores "a c", and
     * removing the only token stores an empty string.
     */
    private void markConsumptionFinishedForToken(String purchaseToken) {

        if (!isConsumptionPendingForToken(purchaseToken)) {
            return;
        }

        List<String> purchaseTokensWithPendingConsumption = getPurchaseTokensWithPendingConsumption();
        purchaseTokensWithPendingConsumption.remove(purchaseToken);

        StringBuilder newValueBuilder = new StringBuilder();
        for (String token : purchaseTokensWithPendingConsumption) {
            newValueBuilder.append(token).append(" ");
        }
        String newValue = newValueBuilder.toString().trim();

        SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        sp.edit()
                .putString(PENDING_CONSUMPTION_KEY, newValue)
                .apply();
    }

    /**
     * Appends after a space and trims, so an empty store becomes "t" and "a" becomes "a t"; a
     * token already stored is not added twice.
     */
    private void markConsumptionPendingForToken(String purchaseToken) {

        if (isConsumptionPendingForToken(purchaseToken)) {
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        String oldValue = sp.getString(PENDING_CONSUMPTION_KEY, "");

        String newValue = (oldValue + " " + purchaseToken).trim();

        spEditor.putString(PENDING_CONSUMPTION_KEY, newValue);
        spEditor.apply();
    }

    /**
     * Without a purchase, native code gets one failure with an empty product id and time 0; with
     * one, handling ends first and native code gets a failure for each product id in f().
     */
    private void purchaseFailed(Purchase purchase, int status, String reason) {
        if (purchase != null) {
            purchaseHandlingCompleted(purchase.i(), reason);
        }

        if (purchase == null) {
            activity.runOnGLThread(() -> InappPurchaseManager.purchaseFailed(status, "", reason, 0));
        } else {
            long purchaseTime = purchase.h();
            for (final String productId : purchase.f()) {
                activity.runOnGLThread(() -> InappPurchaseManager.purchaseFailed(status, productId, reason, purchaseTime));
            }
        }
    }

    /**
     * The description carries both the BillingUtils name of the code and the raw number in
     * brackets.
     */
    private void purchaseFailedWithBillingResponseCode(Purchase purchase, int responseCode) {
        String description = "billing failed with response code " +
                BillingUtils.getBillingResponseCodeAsString(responseCode) +
                " (" + responseCode + ")";
        purchaseFailed(purchase, BillingUtils.mapBillingResponseCodeToIAPManagerStatus(responseCode), description);
    }

    /**
     * Same shape as the billing-code variant, but status and description come from the
     * verification status.
     */
    private void purchaseFailedWithVerificationStatus(Purchase purchase, int verificationStatus) {
        String description = "verification failed with status " +
                BillingUtils.getVerificationStatusAsString(verificationStatus) +
                " (" + verificationStatus + ")";
        purchaseFailed(purchase, BillingUtils.mapVerificationStatusToIAPManagerStatus(verificationStatus), description);
    }

    /**
     * Ends handling by token; a token not in the list, such as one consumed from purchase history,
     * makes this return without change.
     */
    private void purchaseHandlingCompleted(String purchaseToken, String reason) {
        if (reason == null) {
            reason = "-";
        }

        Purchase purchase = getCurrentlyHandledPurchaseForPurchaseToken(purchaseToken);
        if (purchase == null) {

            return;
        }

        currentlyHandledPurchases.remove(purchase);
    }

    /**
     * Two independent queries whose callbacks each feed handlePurchases, so either type may be
     * handled first.
     */
    private void queryAndHandleAllPurchases() {
        queryAndHandlePurchases("inapp");
        queryAndHandlePurchases("subs");
    }

    private void queryAndHandlePurchases(String productType) {
        queryPurchases(productType, (billingResult, purchases) -> {

            if (!isQueryResponseValid(billingResult, purchases)) {
                return;
            }

            handlePurchases(purchases);
        });
    }

    /**
     * Requests again only the ids whose details are still null. It goes through the public
     * queryProductDetails, which clears both received flags, so replies for both types are needed
     * again.
     */
    private void queryMissingProductDetails() {
        if (!isBillingClientReady()) {
            return;
        }

        List<String> missingInappProducts = new ArrayList<>();
        inappProductDetailsMap.forEach((productId, details) -> {
            if (details == null) {
                missingInappProducts.add(productId);
            }
        });

        List<String> missingSubsProducts = new ArrayList<>();
        subsProductDetailsMap.forEach((productId, details) -> {
            if (details == null) {
                missingSubsProducts.add(productId);
            }
        });

        queryProductDetails(missingInappProducts, missingSubsProducts);
    }

    /**
     * When the client is not ready, the callback is never called, so any work placed in it does
     * not run.
     */
    private void queryPurchases(String productType, d0_2 callback) {

        if (!isBillingClientReady()) {
            return;
        }

        h0_2 params = h0_2.a().b(productType).a();
        billingClient.q(params, callback);
    }

    /**
     * A new client replaces the old one even if the old one was still connected.
     */
    private void recreateAndConnectBillingClient() {
        disposeBillingClient();
        createBillingClient();

        connectBillingClient();
    }

    /**
     * When an owned purchase of the product still shows up, nothing is done. Otherwise the
     * purchase history is read and only the first record listing the product is consumed, using
     * its token from e().
     */
    private void tryConsumingLastPurchaseForProduct(String productId) {
        if (productId == null || productId.isEmpty()) {

            return;
        }
        queryPurchases("inapp", (billingResult, purchases) -> {

            if (!isQueryResponseValid(billingResult, purchases)) {
                return;
            }

            for (Purchase purchase : purchases) {
                if (purchase.f().contains(productId)) {

                    return;
                }
            }

            // A history status other than 0 or a null list ends the attempt without any report.
            g0_2 params = g0_2.a().b("inapp").a();
            billingClient.o(params, new c0_2() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull p_2 billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

                    int status = billingResult.b();

                    if (status == 0) {
                        if (purchaseHistoryRecordList != null) {
                            for (PurchaseHistoryRecord purchaseRecord : purchaseHistoryRecordList) {
                                if (purchaseRecord.c().contains(productId)) {
                                    consumePurchase(purchaseRecord.e());
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        });
    }

    /**
     * Merges both maps, skips ids whose details are still null, and sends {"products":[...]} to
     * native code on the GL thread; if building the JSON throws, nothing is sent.
     */
    private void updateProductDetailsInNative() {

        try {
            List<a0_2> details = Stream
                    .concat(
                            inappProductDetailsMap.entrySet().stream(),
                            subsProductDetailsMap.entrySet().stream()
                    )
                    .filter(entry -> entry.getValue() != null)
                    .map(Map.Entry::getValue)
                    .collect(Collectors.toList());

            JsonObject detailsJson = new JsonObject();
            JsonArray detailsArray = new JsonArray();
            for (a0_2 productDetail : details) {
                detailsArray.add(BillingUtils.productDetailsToJsonObject(productDetail));
            }
            detailsJson.add("products", detailsArray);

            activity.runOnGLThread(() -> InappPurchaseManager.skuDataReceived(detailsJson.toString()));
        } catch (Exception e) {
        }
    }

    /**
     * The in-app map is checked first, so an id present in both maps resolves to its in-app
     * details; an id requested but not yet received also returns null.
     */
    public a0_2 getProductDetailsForProductId(String productId) {
        if (productId == null || productId.isEmpty()) {
            return null;
        }

        if (inappProductDetailsMap.containsKey(productId)) {
            return inappProductDetailsMap.get(productId);
        } else if (subsProductDetailsMap.containsKey(productId)) {
            return subsProductDetailsMap.get(productId);
        }

        return null;
    }

    /**
     * Each purchase still passes through the guards in handlePurchase, including the client
     * readiness check.
     */
    public void handlePurchases(List<Purchase> purchases) {
        if (purchaseHandlingPaused) {
            return;
        }

        if (purchases == null) {

            return;
        }

        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    /**
     * When the client is not ready, the failure is reported and a new client is built, but the
     * purchase is not retried; the caller must start it again.
     */
    public void initiatePurchase(String productId, String username) {

        if (!isBillingClientReady()) {
            purchaseFailed(null, BillingUtils.IAP_NOT_READY, "billing client not ready");
            recreateAndConnectBillingClient();
            return;
        }

        this.username = username;

        a0_2 productDetails = getProductDetailsForProductId(productId);

        // Reports the failure at once and asks again for every id still missing details, so a
        // later attempt can succeed.
        if (productDetails == null) {
            purchaseFailed(null, BillingUtils.IAP_NO_PRODUCT_DETAILS, "product details unavailable for product: " + productId);
            queryMissingProductDetails();
            return;
        }

        o_2.b_2.a_2 productParamsBuilder = o_2.b_2
                .a()
                .c(productDetails);

        o_2.a_2 billingFlowBuilder = o_2.a();

        String productType = productDetails.e();

        if (productType.equals("subs")) {

            // The offer token is taken from the first entry of f() on the details.
            String offerToken = productDetails.f().get(0).d();
            productParamsBuilder.b(offerToken);
            List<o_2.b_2> productList = List.of(productParamsBuilder.a());
            billingFlowBuilder.e(productList);

            // an existing subscription is replaced by the new one
            queryPurchases("subs", ((billingResult, purchases) -> {

                // The newest owned subscription has the largest h(); for times 100, 300 and 200
                // the one at 300 is chosen and its token is put into the flow parameters.
                if (purchases.size() >= 1) {
                    Purchase newestPurchase = purchases.get(0);
                    for (Purchase purchase : purchases) {
                        if (purchase.h() > newestPurchase.h()) {
                            newestPurchase = purchase;
                        }
                    }

                    o_2.d subParams = o_2.d
                            .a()
                            .b(newestPurchase.i())
                            .g(5)
                            .a();

                    billingFlowBuilder.g(subParams);
                }

                continueInitiatingPurchase(billingFlowBuilder, productId, productDetails);
            }));

            return;
        } else {
            List<o_2.b_2> productList = List.of(productParamsBuilder.a());
            billingFlowBuilder.e(productList);
        }

        continueInitiatingPurchase(billingFlowBuilder, productId, productDetails);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A reconnect is only scheduled here; onDestroy cancels it if it has not yet run.
        handler.postDelayed(reconnect, RECONNECT_DELAY_MILLIS);
    }

    @Override
    public void onBillingSetupFinished(@NonNull p_2 billingResult) {
        // A failed setup is only logged; no retry is scheduled from this callback.
        int status = billingResult.b();

        if (status != 0) {
            Log.wtf(TAG, "failed to set up billing client");
        }
    }

    public void onCreate() {
        recreateAndConnectBillingClient();
    }

    /**
     * Cancels a pending reconnect before disposing, so no new client is created after destruction.
     */
    public void onDestroy() {
        handler.removeCallbacks(reconnect);
        disposeBillingClient();
    }

    /**
     * The error path calls skuQuerryFailed on the calling thread rather than through
     * runOnGLThread.
     */
    @Override
    public void onProductDetailsResponse(@NonNull p_2 billingResult,
                                         @Nullable List<a0_2> skuDetailsList) {

        if (billingResult.b() != 0) {
            int status = billingResult.b();
            String message = billingResult.a();
            InappPurchaseManager.skuQuerryFailed(status, message);
            return;
        }

        // An empty reply sets neither flag, so the combined update waits for a later reply.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {

            return;
        }


        // The first entry's type picks the target map and flag for the whole list, and entries are
        // stored under their d() id, replacing the null placeholders.
        String productType = skuDetailsList.get(0).e();
        Map<String, a0_2> productDetailsMap;

        if (productType.equals("subs")) {
            productDetailsMap = subsProductDetailsMap;
        } else {
            productDetailsMap = inappProductDetailsMap;
        }

        if (productType.equals("subs")) {
            receivedSubsDetails = true;
        } else {
            receivedInappDetails = true;
        }

        for (a0_2 skuDetails : skuDetailsList) {
            productDetailsMap.put(skuDetails.d(), skuDetails);
        }



        // For example, if in-app details arrive first, only that flag is set and nothing else
        // happens; when the subs reply arrives, details are pushed and all purchases are queried.
        if (receivedSubsDetails && receivedInappDetails) {
            updateProductDetailsInNative();
            queryAndHandleAllPurchases();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull p_2 billingResult,
                                   @Nullable List<Purchase> purchases) {

        int responseCode = billingResult.b();

        // Codes 0 and 7 send every returned purchase through handlePurchase.
        if (responseCode == 0 || responseCode == 7) {
            // purchase was successful or the product is already owned
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } else if (responseCode == 5) {
            // nothing is reported for this code
        } else if (purchases == null || purchases.isEmpty()) {
            // With no purchases to report against, the failure is reported after 80 ms and only if
            // no verification is running at that moment.
            handler.postDelayed(() -> {
                if (!BillingVerificationManager.isPurchaseVerificationInProgress()) {
                    purchaseFailedWithBillingResponseCode(null, responseCode);
                }
            }, 80);
        } else {
            // Each returned purchase gets its own failure report, which also ends its handling.
            for (Purchase purchase : purchases) {
                purchaseFailedWithBillingResponseCode(purchase, responseCode);
            }
        }
    }

    /**
     * Re-queries purchases on resume only once details for both types have arrived;
     * handlePurchases then also checks the pause flag.
     */
    public void onResume() {
        if (!isBillingClientReady()) {
            return;
        }

        if (receivedInappDetails && receivedSubsDetails) {
            queryAndHandleAllPurchases();
        }
    }

    /**
     * Purchases already in verification are still ended in purchaseVerified, but without a result
     * being reported.
     */
    public void pausePurchaseHandling() {
        purchaseHandlingPaused = true;
    }

    @Override
    public void purchaseVerified(VerificationPurchaseResponse purchaseResponse) {
        String transactionId = purchaseResponse.getTransactionId();

        // The transaction id from verification is matched against c() of purchases in handling.
        Purchase purchase = getCurrentlyHandledPurchaseForOrderId(transactionId);

        String purchaseToken = purchase.i();

        // While paused, handling ends quietly; the purchase is neither consumed nor reported.
        if (purchaseHandlingPaused) {
            purchaseHandlingCompleted(purchaseToken, "purchase handling paused, stopped handling");
            return;
        }

        if (purchaseResponse.isVerified()) {
            ProductTypeWrapper productType = null;
            if (!purchase.f().isEmpty()) {
                a0_2 productDetails = getProductDetailsForProductId(purchase.f().get(0));
                if (productDetails != null) {
                    productType = ProductTypeWrapper.findByTypeString(productDetails.e());
                }
            }

            final ProductTypeWrapper finalProductType = productType;
            final String productId = purchaseResponse.getProductId();
            final long purchaseTime = purchase.h();

            // A SUB type reports a subscription; any other type, including null, reports a
            // completed purchase with the verification description.
            activity.runOnGLThread(() -> {
                if (finalProductType == ProductTypeWrapper.SUB) {

                    InappPurchaseManager.subscriptionReceived(0, productId, "", transactionId, purchaseTime);
                } else {

                    InappPurchaseManager.purchaseCompleted(0, productId, purchaseResponse.getDescription(), transactionId, purchaseTime);
                }
            });

            // In-app purchases are consumed and subscriptions acknowledged; with a null type
            // neither runs and the purchase stays in currentlyHandledPurchases.
            if (finalProductType == ProductTypeWrapper.IN_APP) {
                consumePurchase(purchaseToken);
            } else if (finalProductType == ProductTypeWrapper.SUB) {
                acknowledgePurchase(purchaseToken);
            }
        } else {

            // The failure report ends handling first, so handlePurchase below can add the purchase
            // again and start a new verification.
            purchaseFailedWithVerificationStatus(purchase, purchaseResponse.getStatus());

            // the purchase is handled again for this status
            if (purchaseResponse.getStatus() == 100) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Clears both received flags before sending, so details are pushed only after fresh replies of
     * both types arrive.
     */
    public void queryProductDetails(List<String> inappProducts, List<String> subsProducts) {
        receivedSubsDetails = receivedInappDetails = false;
        queryProductDetails(inappProducts, ProductTypeWrapper.IN_APP);
        queryProductDetails(subsProducts, ProductTypeWrapper.SUB);
    }

    /**
     * The token is tried first and the transaction id only when no token is given; if neither
     * finds a purchase, the failure is reported without a product id.
     */
    @Override
    public void responseError(int status, String token, String transactionId) {

        Purchase purchase = null;
        if (token != null && !token.isEmpty()) {
            purchase = getCurrentlyHandledPurchaseForPurchaseToken(token);
        } else if (transactionId != null && !transactionId.isEmpty()) {
            purchase = getCurrentlyHandledPurchaseForOrderId(transactionId);
        }

        purchaseFailedWithVerificationStatus(purchase, status);
    }

    /**
     * Acts only on the change from paused to running; the first resume also starts the initial
     * handling of all owned purchases.
     */
    public void resumePurchaseHandling() {
        if (!purchaseHandlingPaused) {
            return;
        }
        purchaseHandlingPaused = false;

        queryAndHandleAllPurchases();
    }

    /**
     * Ids are added to the map as null placeholders before the readiness check, so even without a
     * connection they count as missing for queryMissingProductDetails.
     */
    private void queryProductDetails(List<String> productIds, ProductTypeWrapper productType) {

        List<String> skusList = new ArrayList<>(productIds);

        List<f0_2.b_2> products = new ArrayList<>();
        String productTypeString = (productType == ProductTypeWrapper.SUB) ?
                "subs" : "inapp";

        Map<String, a0_2> productDetailsMap =
                (productType == ProductTypeWrapper.SUB) ? subsProductDetailsMap : inappProductDetailsMap;

        for (String productId : skusList) {
            if (!productDetailsMap.containsKey(productId)) {
                productDetailsMap.put(productId, null);
            }
            f0_2.b_2 product = f0_2.b_2
                    .a()
                    .b(productId)
                    .c(productTypeString)
                    .a();
            products.add(product);
        }

        if (!isBillingClientReady()) {
            return;
        }

        // One request per product type, answered through onProductDetailsResponse on this object.
        f0_2 params = f0_2.a().b(products).a();
        billingClient.n(params, this);
    }
}
