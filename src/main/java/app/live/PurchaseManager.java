/*
 * Connects billing callbacks to the payment flow of one GooglePayFragment. The constructor gets a
 * PaymentViewModel scoped to that fragment. The inner listener, handed out by getListener, logs
 * and reports each purchase update and passes every purchase to handlePurchase with the fragment.
 * Consume results are logged and reported as success or failure according to the result code.
 */
package app.live;

import com.android.billingclient.api.Purchase;
import com.velmenia.live.core.utils.AnalyticsReportUtilsKt;

import java.util.List;
import androidx.lifecycle.ViewModelProviders;

public class PurchaseManager {

    public GooglePayFragment host;
    public PaymentViewModel                billingViewModel;
    /**
     * One listener per manager. It reaches the host and the view model through the enclosing
     * instance.
     */
    public final PurchaseListener listener = new PurchaseListener();

    public PurchaseManager(GooglePayFragment host) {
        this.host = host;
        // Scoped to the host fragment, so it lives as long as that fragment's ViewModel store.
        this.billingViewModel = ViewModelProviders.of(host).get(PaymentViewModel.class);
    }

    public PurchaseListener getListener() {
        return listener;
    }

    public class PurchaseListener implements BillingHelper.BillingListener {

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each purchase is logged, reported and handed on in turn. An empty list does nothing.
            for (Purchase purchase : purchases) {
                AppLogger.log("2.安卓支付成功回调-支付Purchase ID:"
                        + purchase.getOrderId() +  "安卓内购_" + AnalyticsConstants.INSTANCE.getCHANNEL());
                AppConfig.getInstance().submitReport("2.安卓支付成功回调", "Purchase ID:" + purchase.getOrderId(), "安卓内购");
                billingViewModel.handlePurchase(host, purchase);
            }
        }

        @Override
        public void onConsumeFinished(String purchaseToken, int result) {
            // Result code 0 counts as a successful consume. Any other value goes to the failure
            // branch, and the failure report carries that code in its third argument.
            if (result == 0) {
                AnalyticsReportUtilsKt.analyticsReportWithArg("GOOGLE_PAY_CONSUME_SUCCESS", AnalyticsConstants.INSTANCE.getCHANNEL(), null);

                AppLogger.log("6.消费确认成功回调-支付purchaseToken:"
                        + purchaseToken + "安卓内购_" +AnalyticsConstants.INSTANCE.getCHANNEL());
                AppConfig.getInstance().submitReport("6.消费确认成功回调", "purchaseToken:" + purchaseToken, "安卓内购");
            } else {
                AnalyticsReportUtilsKt.analyticsReportWithArg("GOOGLE_PAY_CONSUME_FAILED", AnalyticsConstants.INSTANCE.getCHANNEL(), null);
                AppLogger.log("6.消费确认失败回调-支付purchaseToken:"
                        + purchaseToken  + "安卓内购_" + AnalyticsConstants.INSTANCE.getCHANNEL());
                AppConfig.getInstance().submitReport("6.消费确认失败回调", "purchaseToken:" + purchaseToken, "安卓内购-" + result);
            }
        }

        @Override
        public void onServiceDisconnected() {
        }
    }

}
