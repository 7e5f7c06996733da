// Stand-in for the Play Billing library's BillingClient: one in-process store, callbacks on the main
// thread. Nothing is listed or owned and a launched flow ends cancelled unless a test says otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class j {
    public static final Map<String, a0_2> products = new LinkedHashMap<>();
    public static final List<Purchase> owned = new ArrayList<>();
    static final List<Purchase> bought = new ArrayList<>();
    /** The client that connected last. */
    public static j client;
    static Integer nextCode;
    static boolean payNext;
    static int orders;

    private final l listener;
    private e0_2 stateListener;
    private boolean ready;

    private j(l listener) {
        this.listener = listener;
    }

    public static a_2 m(Context context) {
        return new a_2();
    }

    /**
     * Setup needs no service binding here: the result, code 0 unless answerNextCall set another,
     * is posted at once, where the Play Billing client binds to the Play Store service.
     */
    public void w(e0_2 stateListener) {
        this.stateListener = stateListener;
        client = this;
        p_2 result = result(0);
        ready = result.b() == 0;
        post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void e() {
        ready = false;
    }

    public boolean k() {
        return ready;
    }

    /**
     * No purchase screen is shown: unless payNextFlow was called, the flow ends at once as
     * cancelled, code 1 with a null purchase list, and an in-app product already owned gives code
     * 7.
     */
    public p_2 l(Activity activity, o_2 params) {
        a0_2 details = params.products.get(0).details;
        Log.i("j", "l(" + details.d() + ", " + params.accountId + ")");
        p_2 result = result("inapp".equals(details.e()) && find(details.d(), null) != null ? 7 : 0);
        if (result.b() != 0) {
            return result;
        }
        if (!payNext) {
            post(() -> listener.onPurchasesUpdated(new p_2(1, "user canceled"), null));
            return result;
        }
        payNext = false;
        Purchase purchase = new Purchase(details.d(), ++orders);
        if (params.update != null) {
            owned.remove(find(null, params.update.token));
        }
        owned.add(purchase);
        bought.add(purchase);
        post(() -> listener.onPurchasesUpdated(new p_2(0, ""), List.of(purchase)));
        return result;
    }

    public void n(f0_2 params, b0_2 listener) {
        p_2 result = result(0);
        List<a0_2> list = new ArrayList<>();
        for (f0_2.b_2 product : params.products) {
            a0_2 details = products.get(product.id);
            if (result.b() == 0 && details != null && details.e().equals(product.type)) {
                list.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(result, list));
    }

    public void o(g0_2 params, c0_2 listener) {
        p_2 result = result(0);
        List<PurchaseHistoryRecord> list = ofType(bought, params.type, result).stream()
                .map(purchase -> new PurchaseHistoryRecord(purchase.f(), purchase.i())).collect(Collectors.toList());
        post(() -> listener.onPurchaseHistoryResponse(result, list));
    }

    public void q(h0_2 params, d0_2 listener) {
        p_2 result = result(0);
        List<Purchase> list = ofType(owned, params.type, result);
        post(() -> listener.onQueryPurchasesResponse(result, list));
    }

    public void a(b_2 params, AcknowledgeListener listener) {
        Purchase purchase = find(null, params.token);
        p_2 result = result(purchase != null ? 0 : 8);
        if (result.b() == 0) {
            purchase.acknowledged = true;
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void b(q_2 params, ConsumeListener listener) {
        Purchase purchase = find(null, params.token);
        p_2 result = result(purchase != null ? 0 : 8);
        if (result.b() == 0) {
            owned.remove(purchase);
        }
        post(() -> listener.onConsumeResponse(result, params.token));
    }

    // Test controls.

    public static void listProduct(String id, String type, String price) {
        products.put(id, new a0_2(id, type, price));
    }

    public static void payNextFlow() {
        payNext = true;
    }

    public static void answerNextCall(int responseCode) {
        nextCode = responseCode;
    }

    public static void endConnection() {
        j connected = client;
        connected.ready = false;
        post(connected.stateListener::onBillingServiceDisconnected);
    }

    public static void reset() {
        products.clear();
        owned.clear();
        bought.clear();
        nextCode = null;
        payNext = false;
        orders = 0;
    }

    private static p_2 result(int code) {
        if (nextCode != null) {
            code = nextCode;
            nextCode = null;
        }
        return new p_2(code, code == 0 ? "" : "response code " + code);
    }

    private static Purchase find(String productId, String token) {
        for (Purchase purchase : owned) {
            if (purchase.f().get(0).equals(productId) || purchase.i().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static List<Purchase> ofType(List<Purchase> purchases, String type, p_2 result) {
        return purchases.stream().filter(purchase -> result.b() == 0
                && products.get(purchase.f().get(0)).e().equals(type)).collect(Collectors.toList());
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static class a_2 {
        private l listener;

        public a_2 g(l listener) {
            this.listener = listener;
            return this;
        }

        public a_2 e() {
            return this;
        }

        public j a() {
            return new j(listener);
        }
    }

    public interface AcknowledgeListener {
        void onAcknowledgePurchaseResponse(p_2 billingResult);
    }

    public interface ConsumeListener {
        void onConsumeResponse(p_2 billingResult, String purchaseToken);
    }
}
