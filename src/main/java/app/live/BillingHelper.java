package app.live;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The app's Play Billing client: it connects when first needed, starts purchase flows and consumes
 * bought products, and hands the results to its listener.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String purchaseToken, int result);

        void onServiceDisconnected();
    }

    private final BillingClient client;
    private final BillingListener listener;

    public BillingHelper(Context context, BillingListener listener) {
        this.listener = listener;
        this.client = BillingClient.newBuilder(context).setListener(this).build();
    }

    private void whenConnected(Runnable task) {
        if (client.isReady()) {
            task.run();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) task.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                listener.onServiceDisconnected();
            }
        });
    }

    /** Opens the store's purchase flow for sku; accountId ties the purchase to the app's order or member. */
    public void purchase(Activity activity, String sku, String skuType, String accountId) {
        whenConnected(() -> client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSku(sku).setType(skuType).setAccountId(accountId).build()));
    }

    public void consume(String purchaseToken) {
        whenConnected(() -> client.consumeAsync(purchaseToken, (code, token) -> listener.onConsumeFinished(token, code)));
    }

    public void endConnection() {
        client.endConnection();
    }

    /** Only completed purchases go on; a cancelled or failed flow brings nothing. */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) listener.onPurchasesUpdated(purchases);
    }
}
