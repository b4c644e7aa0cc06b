/*
 * Connects the Playwith bridge to Google Play in-app billing through a BillingManager. sdkInit
 * creates that manager from the inherited appActivity and notify. It must run before the product,
 * pay and finish calls, which use the manager without a null check. Product queries run
 * asynchronously and report back through notify.sendProductInfo. Purchases start from a product id
 * and finish by consuming the purchase token.
 */
package com.quanetra.plugin.oceanplaywith;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quanetra.plugin.oceanplaywith.google.BillingManager;
import com.quanetra.plugin.oceansdk.OData;
import com.quanetra.plugin.oceansdk.OLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OceanBonjour extends PlaywithBonjour {
    protected BillingManager mBillingManager;

    @Override
    public void sdkInit() {
        super.sdkInit();

        mBillingManager = new BillingManager(this.appActivity,this.notify);
    }

    @Override
    public void getProductsInfoWithInput(String in) {
        OData.BaseData inData = new OData.BaseData();
        inData.StringToData(in);

        List<String> skuList = new ArrayList<>();
        // The values of the parsed attribute map are taken as SKU ids; its keys are not used.
        for (String s : inData.m_attMap.values()) {
            skuList.add(s);
        }

        // The listener runs later, so this method returns before any result is sent.
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                String reason = "";
                final JSONArray infoList = new JSONArray();
                // An OK response with a null list still counts as success and sends item_info as
                // an empty array, "[]".
                boolean isSuccess = responseCode == BillingClient.BillingResponse.OK;

                if(isSuccess && skuDetailsList != null)
                {
                    try {
                        for (int i = 0;i < skuDetailsList.size();++i)
                        {
                            SkuDetails it = skuDetailsList.get(i);
                            JSONObject productInfo = new JSONObject();
                            productInfo.put("item_server_id", it.getSku());
                            productInfo.put("item_name", it.getDescription());
                            // Micros to units keeps the fraction: 1,990,000 micros becomes 1.99.
                            productInfo.put("real_price", it.getPriceAmountMicros() / 1000000.0);
                            productInfo.put("item_platform", 2);
                            productInfo.put("currency_code", it.getPriceCurrencyCode());
                            infoList.put(productInfo);
                        }
                    }catch (JSONException jsonException)
                    {
                        // A compose error drops the partly built list, so only common_result false
                        // and the reason are sent.
                        isSuccess = false;
                        reason = "Json Compose Error" + jsonException.toString();
                        OLog.e(reason);
                    }
                }

                OData.BaseData sendData = new OData.BaseData();
                sendData.SetBool("common_result",isSuccess);

                // When the billing response itself is not OK, reason is still empty, so
                // common_reason is sent as an empty string.
                if(isSuccess) {
                    sendData.SetData("item_info",infoList.toString());
                }else {
                    sendData.SetData("common_reason",reason);
                }

                OLog.e("CK============== sendProducts:"+sendData.DataToString());
                notify.sendProductInfo(sendData);
            }
        });


    }

    @Override
    protected void sdkPay(OData.PayInfoData in) {
        // Only product_id is read from the pay info.
        String productID = in.GetData("product_id");

        mBillingManager.initiatePurchaseFlow(productID);
    }

    @Override
    protected void sdkFinishTransaction(OData.PayInfoData in) {
        String purchaseToken = in.GetData("pay_token");
        // A null or empty token skips consumption, and this method reports nothing in that case.
        if(purchaseToken != null && !purchaseToken.isEmpty())
        {
            mBillingManager.consumeAsync(purchaseToken);
        }
    }
}
