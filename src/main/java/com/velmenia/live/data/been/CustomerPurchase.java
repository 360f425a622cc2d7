package com.velmenia.live.data.been;

import com.android.billingclient.api.Purchase;

/**
 * Pairs a Google Play Billing Purchase with a String id so the two travel together; the
 * constructor sets both, and the setters replace either one.
 */
public class CustomerPurchase {

    public Purchase purchase;
    public String id;

    public CustomerPurchase(Purchase purchase, String id) {
        this.purchase = purchase;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }
}
