/*
 * Stand-in for the Play Store's side of Google Play Billing (not part of the library): it keeps the
 * purchase flows that the app's clients launched, open and unpaid. Nothing is ever bought unless a
 * test calls buy(), which pays the oldest open flow for a product and hands the purchase to the
 * client that launched it; consumeAsync then consumes it. purchase() answers a backend that
 * verifies a reported purchase with the store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayStore {

    private static final class Flow {
        final BillingFlowParams params;
        final String packageName;
        final PurchasesUpdatedListener listener;

        Flow(BillingFlowParams params, String packageName, PurchasesUpdatedListener listener) {
            this.params = params;
            this.packageName = packageName;
            this.listener = listener;
        }
    }

    private static final List<Flow> open = new ArrayList<>();
    private static final Set<String> owned = new HashSet<>();
    private static final Set<String> consumed = new HashSet<>();
    /** The store's record (its JSON) of each purchase sold, under its order id and its token. */
    private static final Map<String, String> sold = new HashMap<>();
    private static int nextOrder = 1;

    private PlayStore() {
    }

    /** The flows launched and not paid, oldest first. */
    public static synchronized List<BillingFlowParams> openFlows() {
        List<BillingFlowParams> out = new ArrayList<>();
        for (Flow f : open) out.add(f.params);
        return Collections.unmodifiableList(out);
    }

    /** Pays the oldest open flow for sku and delivers the purchase to its client; null if none is open. */
    public static Purchase buy(String sku) throws JSONException {
        Flow flow = null;
        Purchase purchase;
        synchronized (PlayStore.class) {
            for (Flow f : open) {
                if (f.params.getSku().equals(sku)) {
                    flow = f;
                    break;
                }
            }
            if (flow == null) return null;
            open.remove(flow);
            int n = nextOrder++;
            JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + n).put("packageName", flow.packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "token-" + n + "-" + sku).put("developerPayload", flow.params.getAccountId());
            purchase = new Purchase(json.toString(), "");
            owned.add(purchase.getPurchaseToken());
            sold.put(purchase.getOrderId(), json.toString());
            sold.put(purchase.getPurchaseToken(), json.toString());
        }
        final Flow paid = flow;
        final Purchase bought = purchase;
        main(() -> paid.listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(bought)));
        return purchase;
    }

    /** What the store tells a backend that verifies a purchase: its record under this order id or token; null if none was sold. */
    public static synchronized String purchase(String orderIdOrToken) {
        return sold.get(orderIdOrToken);
    }

    public static synchronized boolean isConsumed(String purchaseToken) {
        return consumed.contains(purchaseToken);
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The client that BillingClient.Builder builds. */
    static final class Client extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            ready = true;
            main(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            synchronized (PlayStore.class) {
                open.add(new Flow(params, activity.getPackageName(), listener));
            }
            return BillingResponse.OK;
        }

        @Override
        public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
            int code;
            synchronized (PlayStore.class) {
                code = owned.remove(purchaseToken) && consumed.add(purchaseToken) ? BillingResponse.OK
                        : BillingResponse.ITEM_NOT_OWNED;
            }
            main(() -> consumeListener.onConsumeResponse(code, purchaseToken));
        }
    }
}
