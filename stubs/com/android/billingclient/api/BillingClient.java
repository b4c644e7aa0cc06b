// Stand-in for Google Play Billing 1.x (a billing service, not rebuilt). There is no store here:
// product details come only from products registered with addProduct (an empty query is a
// DEVELOPER_ERROR), and it answers unpaid (USER_CANCELED) unless setNextPurchaseResponse, a test's
// own call, sets the next purchase's answer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final String TAG = "BillingClient";

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static int nextPurchaseResponse = BillingResponse.USER_CANCELED;

    public static void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    public static void setNextPurchaseResponse(int responseCode) {
        nextPurchaseResponse = responseCode;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the real client binds to the Play billing service
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup is reported as OK at once on the caller's thread, whereas the real client reports it
     * only after binding to the Play service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (params.skus == null || params.skus.isEmpty()) {
            responseListener.onSkuDetailsResponse(BillingResponse.DEVELOPER_ERROR, null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        Log.i(TAG, "querySkuDetails " + params.skus + " found " + found.size());
        responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    /**
     * The purchase listener is called before this method returns, with a purchase only on OK. In
     * the real library this call only opens the Play purchase screen, and the listener hears the
     * outcome later.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextPurchaseResponse;
        nextPurchaseResponse = BillingResponse.USER_CANCELED;
        if (!products.containsKey(params.sku)) {
            code = BillingResponse.ITEM_UNAVAILABLE;
        } else if (code == BillingResponse.OK && owned.containsKey(params.sku)) {
            code = BillingResponse.ITEM_ALREADY_OWNED;
        }
        Log.i(TAG, "launchBillingFlow " + params.sku + " -> " + code);
        List<Purchase> purchases = null;
        if (code == BillingResponse.OK) {
            Purchase purchase = new Purchase(params.sku, UUID.randomUUID().toString());
            owned.put(params.sku, purchase);
            purchases = Collections.singletonList(purchase);
        }
        listener.onPurchasesUpdated(code, purchases);
        return code;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase purchase : new ArrayList<>(owned.values())) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase.getSku());
                code = BillingResponse.OK;
            }
        }
        Log.i(TAG, "consume " + purchaseToken + " -> " + code);
        consumeListener.onConsumeResponse(code, purchaseToken);
    }
}
