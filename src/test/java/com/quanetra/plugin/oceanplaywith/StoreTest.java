/*
 * Tests the host activity's store flow against the BillingClient on the test classpath. Products
 * are registered with addProduct, and the outcome of the next purchase is set with
 * setNextPurchaseResponse. Results are read back from the NotifyProductsInfo, NotifyPayResult and
 * NotifyPayCancel messages and from the BillingClient log. Before each test one product, gems_100,
 * is registered at 1,990,000 micros in USD.
 */
package com.quanetra.plugin.oceanplaywith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends HostTest {

    @Before
    public void registerProduct() throws Exception {
        // The price is given in micros, so 1990000 later reads back as a real_price of 1.99.
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"gems_100\",\"description\":\"100 gems\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
    }

    @Test
    public void productsInfoListsRegisteredProductsWithTheirPrice() throws Exception {
        // The unknown id is dropped: only the registered product is listed, with its description
        // as item_name and item_platform 2.
        activity.CallGetProductsInfoWithInput("[\"gems_100\",\"unknown\"]");
        JSONObject info = Host.last("NotifyProductsInfo");
        assertEquals("1", info.getString("common_result"));
        JSONArray items = new JSONArray(info.getString("item_info"));
        assertEquals(1, items.length());
        JSONObject item = items.getJSONObject(0);
        assertEquals("gems_100", item.getString("item_server_id"));
        assertEquals("100 gems", item.getString("item_name"));
        assertEquals(1.99, item.getDouble("real_price"), 1e-9);
        assertEquals(2, item.getInt("item_platform"));
        assertEquals("USD", item.getString("currency_code"));
    }

    @Test
    public void failedProductQueryReportsNoItems() throws Exception {
        // An empty id list gives common_result "0" and no item_info key.
        activity.CallGetProductsInfoWithInput("[]");
        JSONObject info = Host.last("NotifyProductsInfo");
        assertEquals("0", info.getString("common_result"));
        assertFalse(info.has("item_info"));
    }

    @Test
    public void paidPurchaseIsReportedAndFinishingItConsumesIt() throws Exception {
        // With an OK response set, CallPayItem returns its fixed text, and NotifyPayResult reports
        // success along with a pay_token.
        BillingClient.setNextPurchaseResponse(BillingClient.BillingResponse.OK);
        assertEquals("client pay function finished", activity.CallPayItem("{\"product_id\":\"gems_100\"}"));
        JSONObject pay = Host.last("NotifyPayResult");
        assertEquals("1", pay.getString("common_result"));
        assertEquals("gems_100", pay.getString("product_id"));

        // Finishing with that token consumes it, and the log line ends in "-> 0". A second OK
        // purchase of the same product then succeeds as well.
        activity.CallFinishTransaction("{\"pay_token\":\"" + pay.getString("pay_token") + "\"}");
        assertTrue(Host.log("BillingClient").contains("consume " + pay.getString("pay_token") + " -> 0"));
        BillingClient.setNextPurchaseResponse(BillingClient.BillingResponse.OK);
        activity.CallPayItem("{\"product_id\":\"gems_100\"}");
        assertEquals("1", Host.last("NotifyPayResult").getString("common_result"));
        activity.CallFinishTransaction("{\"pay_token\":\"" + Host.last("NotifyPayResult").getString("pay_token") + "\"}");
    }

    @Test
    public void unpaidPurchaseIsACancelAndOtherFailuresAreFailedResults() throws Exception {
        // No purchase response was set here. The purchase is therefore reported through
        // NotifyPayCancel, and no NotifyPayResult is sent.
        activity.CallPayItem("{\"product_id\":\"gems_100\"}");
        assertEquals("0", Host.last("NotifyPayCancel").getString("common_result"));
        assertEquals(0, Host.count("NotifyPayResult"));

        // An unregistered product fails with common_reason set to "billing response " plus the
        // ITEM_UNAVAILABLE code.
        activity.CallPayItem("{\"product_id\":\"not_in_store\"}");
        JSONObject pay = Host.last("NotifyPayResult");
        assertEquals("0", pay.getString("common_result"));
        assertEquals("billing response " + BillingClient.BillingResponse.ITEM_UNAVAILABLE, pay.getString("common_reason"));
    }

    @Test
    public void emptyPayTokenConsumesNothing() {
        // An empty pay_token leads to no consume call at all.
        activity.CallFinishTransaction("{\"pay_token\":\"\"}");
        assertFalse(Host.log("BillingClient").contains("consume"));
    }
}
