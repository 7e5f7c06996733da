/*
 * Tests HollywoodBillingClient against the j store stub. setUp resets j and lists two in-app and
 * two subscription products, then launches the activity and builds a fresh client. Each test
 * scripts j (answerNextCall, payNextFlow, endConnection) or VerificationServer.sNextStatus, drives
 * the client and settles. It then reads the game's native calls through calls, which drops the
 * trailing purchase time. later moves the main looper's clock forward for delayed steps.
 */
package com.seltavan.africaglam.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.j;
import com.google.gson.JsonParser;
import com.seltavan.africaglam.AfricaGlam;
import com.seltavan.africaglam.R;
import com.seltavan.africaglam.TestApp;
import com.seltavan.africaglam.purchase.billing.HollywoodBillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import server.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private ActivityController<AfricaGlam> controller;
    private HollywoodBillingClient client;

    @Before
    public void setUp() {
        // j keeps its products, owned purchases and client in static fields, so they must be reset
        // or an earlier test's state leaks in.
        j.reset();
        j.listProduct("gems", "inapp", "$0.99");
        j.listProduct("coins", "inapp", "$1.99");
        j.listProduct("vip", "subs", "$4.99");
        j.listProduct("vip2", "subs", "$9.99");
        controller = TestApp.launch(null);
        // The client may be an earlier test's: a fresh one for this activity, as initInApps makes it.
        HollywoodBillingClient.createInstance(controller.get()).onCreate();
        client = HollywoodBillingClient.getInstance();
        TestApp.settle();
    }

    @Test
    public void clientConnectsReportsAFailedSetupRebuildsAfterADisconnectAndIsDisposed() {
        j connected = j.client;
        assertTrue(connected.k());

        // After a disconnect the client is not rebuilt at 9999 ms, and one more millisecond makes
        // a new connected j appear, so the delay is 10000 ms.
        j.endConnection();
        later(9999);
        assertSame(connected, j.client);
        assertFalse(connected.k());
        later(1);
        assertNotSame(connected, j.client);
        assertTrue(j.client.k());

        // Code 3 answers the next call to j, which is the new client's setup, and its failure is
        // logged.
        j.answerNextCall(3);
        HollywoodBillingClient.createInstance(controller.get()).onCreate();
        TestApp.settle();
        assertTrue(ShadowLog.getLogsForTag("HollywoodBillingClient").stream().anyMatch(log -> log.msg.equals("failed to set up billing client")));
        // Purchasing on the client whose setup failed reports code 8 with an empty product id.
        HollywoodBillingClient.getInstance().initiatePurchase("gems", "alice");
        TestApp.settle();
        assertEquals(List.of("purchaseFailed(8, , billing client not ready)"), calls("purchaseFailed"));
        assertTrue(j.client.k());

        // Destroying the activity ends the store connection.
        controller.pause().stop().destroy();
        assertFalse(j.client.k());
    }

    @Test
    public void productDetailsOfBothTypesReachTheGameAndMissingOnesAreAskedAgain() {
        // The first query gets code 6, and the in-app and subscription lists together produce a
        // single skuQuerryFailed.
        j.answerNextCall(6);
        client.queryProductDetails(List.of("gems"), List.of("vip"));
        TestApp.settle();
        assertEquals(List.of("skuQuerryFailed(6, response code 6)"), calls("skuQuerryFailed"));

        // gold is not listed yet, so it is missing from the single skuDataReceived JSON, which
        // holds the other four.
        client.queryProductDetails(List.of("gems", "coins", "gold"), List.of("vip", "vip2"));
        TestApp.settle();
        List<String> json = calls("skuDataReceived");
        assertEquals(1, json.size());
        // Strips "skuDataReceived(" and the closing ")" to parse the JSON argument.
        Set<String> ids = JsonParser.parseString(json.get(0).substring("skuDataReceived(".length(), json.get(0).length() - 1))
                .getAsJsonObject().getAsJsonArray("products").asList().stream()
                .map(product -> product.getAsJsonObject().get("productId").getAsString()).collect(Collectors.toSet());
        assertEquals(Set.of("gems", "coins", "vip", "vip2"), ids);

        // gold is listed now, but the client holds no details for it, so the purchase fails with
        // 9; the non-null check afterwards shows the details were fetched again.
        j.listProduct("gold", "inapp", "$2.99");
        client.initiatePurchase("gold", "alice");
        TestApp.settle();
        assertEquals(List.of("purchaseFailed(9, , product details unavailable for product: gold)"), calls("purchaseFailed"));
        assertNotNull(client.getProductDetailsForProductId("gold"));
    }

    @Test
    public void paidPurchasesAreVerifiedReportedThenConsumedOrAcknowledged() {
        startStore();
        buy("gems");
        // A verified consumable is reported with "verified" and its order id, then consumed, so
        // nothing stays owned.
        assertEquals(List.of("purchaseCompleted(0, gems, verified, GPA.0000-1)"), calls("purchaseCompleted"));
        assertTrue(j.owned.isEmpty());
        // The last j log is the purchase flow launch: the product id, then the hashed account id.
        List<ShadowLog.LogItem> flows = ShadowLog.getLogsForTag("j");
        // the account id: SHA-256 of "alice" in Base64
        assertEquals("l(gems, K9gGyX8OAK8aH8Myj6djqSaXI8jbj6xPk69x2xhtbpA=)", flows.get(flows.size() - 1).msg);

        // A subscription is acknowledged rather than consumed, so it stays owned with m() true.
        buy("vip");
        assertTrue(j.owned.get(0).m());
        buy("vip2");
        // Subscriptions are reported through subscriptionReceived with an empty third argument,
        // and after vip2 only vip2 remains owned.
        assertEquals(List.of("subscriptionReceived(0, vip, , GPA.0000-2)", "subscriptionReceived(0, vip2, , GPA.0000-3)"), calls("subscriptionReceived"));
        assertEquals(1, j.owned.size());
        assertEquals(List.of("vip2"), j.owned.get(0).f());
        assertTrue(j.owned.get(0).m());
    }

    @Test
    public void cancelledRefusedRetriedAndUnansweredPurchasesAreReported() {
        startStore();
        // Without payNextFlow, nothing is reported until the looper's clock moves 80 ms on, and
        // then the flow comes back as USER_CANCELED (1).
        client.initiatePurchase("gems", "alice");
        TestApp.settle();
        assertTrue(calls("purchaseFailed").isEmpty());
        later(80);
        assertEquals(List.of("purchaseFailed(1, , billing failed with response code USER_CANCELED (1))"), calls("purchaseFailed"));

        // sNextStatus sets the verification result for the next purchase. 1 gives NOT_VERIFIED
        // (code 6), 100 gives TRY_AGAIN (code 7), and a stopped server gives NO_RESPONSE (-1, code
        // 5).
        VerificationServer.sNextStatus = 1;
        buy("gems");
        VerificationServer.sNextStatus = 100;
        buy("coins");
        VerificationServer.stop();
        try {
            buy("vip");
        } finally {
            // Restarted in finally, so later launches find the server even if buy throws.
            VerificationServer.start(controller.get().getString(R.string.verification_server_url));
        }
        assertEquals(List.of("purchaseFailed(1, , billing failed with response code USER_CANCELED (1))",
                "purchaseFailed(6, gems, verification failed with status NOT_VERIFIED (1))",
                "purchaseFailed(7, coins, verification failed with status TRY_AGAIN (100))",
                "purchaseFailed(5, vip, verification failed with status NO_RESPONSE (-1))"), calls("purchaseFailed"));
        // coins is reported both as failed with TRY_AGAIN and as completed.
        assertEquals(List.of("purchaseCompleted(0, coins, verified, GPA.0000-2)"), calls("purchaseCompleted"));
        // gems and vip stay owned after their failed verifications, while coins was consumed.
        assertEquals(List.of("gems", "vip"), j.owned.stream().map(purchase -> purchase.f().get(0)).collect(Collectors.toList()));
    }

    @Test
    public void aFailedConsumptionIsKeptAndTheNextPassConsumesItWithoutVerifying() {
        startStore();
        j.payNextFlow();
        client.initiatePurchase("gems", "alice");
        // Set after initiatePurchase but before settle, so code 6 lands on a later store call; the
        // kept token shows it was the consumption.
        j.answerNextCall(6);
        TestApp.settle();
        SharedPreferences preferences = controller.get().getSharedPreferences("com.seltavan.africaglam.BillingPreferences", 0);
        // The token of the failed consumption, token-1, is stored here; with nothing pending the
        // value is empty.
        assertEquals("token-1", preferences.getString("purchaseTokensPendingConsumption", ""));
        assertEquals(1, j.owned.size());

        // already owned: the launch answers so, and the owned purchase is handled
        client.initiatePurchase("gems", "alice");
        // The second pass consumes token-1 and clears the stored value, and purchaseCompleted is
        // still reported only once.
        TestApp.settle();
        assertTrue(j.owned.isEmpty());
        assertEquals("", preferences.getString("purchaseTokensPendingConsumption", ""));
        assertEquals(1, calls("purchaseCompleted").size());
    }

    @Test
    public void nothingIsHandledWhilePausedAndResumingHandlesOwnedPurchases() {
        startStore();
        // While handling is paused, a paid purchase is reported neither as completed nor as
        // failed.
        client.pausePurchaseHandling();
        buy("gems");
        assertTrue(calls("purchaseCompleted").isEmpty());
        assertTrue(calls("purchaseFailed").isEmpty());

        // Resuming handles the owned gems purchase: it is verified, reported and consumed.
        client.resumePurchaseHandling();
        TestApp.settle();
        assertEquals(List.of("purchaseCompleted(0, gems, verified, GPA.0000-1)"), calls("purchaseCompleted"));
        assertTrue(j.owned.isEmpty());
    }

    // As the game starts its store: product details, then purchase handling.
    private void startStore() {
        // Product details come first and purchase handling second, because purchases of products
        // without details fail (see gold above).
        client.queryProductDetails(List.of("gems", "coins"), List.of("vip", "vip2"));
        client.resumePurchaseHandling();
        TestApp.settle();
    }

    private void buy(String productId) {
        j.payNextFlow();
        client.initiatePurchase(productId, "alice");
        TestApp.settle();
    }

    private static void later(long millis) {
        // idleFor runs main-looper tasks that fall due within the span, such as delayed posts;
        // settle then drains the work those tasks started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TestApp.settle();
    }

    // Native calls without their purchase time.
    private static List<String> calls(String name) {
        // Removes a last argument made only of digits (optionally negative), as in
        // "purchaseCompleted(0, gems, verified, GPA.0000-1, 123)", which becomes
        // "purchaseCompleted(0, gems, verified, GPA.0000-1)".
        return TestApp.nativeCalls(name).stream().map(call -> call.replaceAll(", -?\\d+\\)$", ")")).collect(Collectors.toList());
    }
}
