/*
 * Wraps a Play Billing client around one activity and runs every request behind a connection
 * check. A request runs at once when connected, or after startConnection reports OK. Purchase
 * results come back through onPurchasesUpdated, which builds an OData.BaseData string and passes
 * it to the ONotify given in the constructor. The constructor starts connecting with no request to
 * run. A disconnect only clears the flag, so the next request reconnects. Consuming a token only
 * logs the outcome.
 */
package com.quanetra.plugin.oceanplaywith.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quanetra.plugin.oceansdk.OData;
import com.quanetra.plugin.oceansdk.OLog;
import com.quanetra.plugin.oceansdk.ONotify;

import java.util.List;

/**
 * Google Play Billing client. Purchases reach Unity through notify: a purchase as pay with
 * product_id and pay_token, a cancel as payCancel, any other failure as pay with common_result 0.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final Activity mActivity;
    private final ONotify mNotify;
    private final BillingClient mBillingClient;
    /**
     * True only between a setup that answered OK and the next disconnect. Requests check it to
     * decide whether to connect first.
     */
    private boolean mIsServiceConnected = false;

    public BillingManager(Activity activity, ONotify notify) {
        mActivity = activity;
        mNotify = notify;
        // The manager is its own purchase listener, so the results of every flow it launches
        // arrive in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Connects early with a null request, so the callback only records the connection state.
        executeServiceRequest(null);
    }

    //连接成功后执行请求; 未连接时先连接
    private void executeServiceRequest(final Runnable request) {
        if (mIsServiceConnected) {
            request.run();
            return;
        }
        // Each call made while unconnected starts a new connection. The request runs only if setup
        // answers OK; otherwise only a log line remains.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                OLog.i("billing setup finished: " + responseCode);
                // Any code other than OK leaves the manager unconnected, so the next request tries
                // to connect again.
                mIsServiceConnected = responseCode == BillingClient.BillingResponse.OK;
                if (mIsServiceConnected && request != null) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // itemType selects the product kind, for example BillingClient.SkuType.INAPP or
                // SUBS.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void initiatePurchaseFlow(final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Purchase flows here are always for in-app products. The outcome arrives later in
                // onPurchasesUpdated, not as a return value.
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The listener only logs the response code and token. Nothing is passed to
                // mNotify.
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        OLog.i("consume " + token + " finished: " + responseCode);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // On success each purchase is reported separately, so a list of two purchases gives two
        // pay calls.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                OData.BaseData result = new OData.BaseData();
                result.SetBool("common_result", true);
                result.SetData("product_id", purchase.getSku());
                result.SetData("pay_token", purchase.getPurchaseToken());
                mNotify.pay(result.DataToString());
            }
            return;
        }
        OData.BaseData result = new OData.BaseData();
        result.SetBool("common_result", false);
        // A user cancel gives payCancel with common_result false and common_reason "user
        // canceled". A code of 7 gives pay with "billing response 7". OK with a null list also
        // lands here, as pay with "billing response 0".
        if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            result.SetData("common_reason", "user canceled");
            mNotify.payCancel(result.DataToString());
        } else {
            result.SetData("common_reason", "billing response " + responseCode);
            mNotify.pay(result.DataToString());
        }
    }
}
