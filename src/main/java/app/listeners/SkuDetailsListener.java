/*
 * Billing callback that caches each returned SkuDetails in activity.skuDetailsMap, keyed by its
 * SKU id.
 */
package app.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mellatra.minhaoficinadigital.activity.AssinaturaActivity;

import java.util.List;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final AssinaturaActivity activity;

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // 0 is BillingResponseCode.OK; any other code leaves the map unchanged. A SKU already
        // present is overwritten by the newer details.
        if (billingResult.getResponseCode() == 0) {
            for (SkuDetails details : skuDetailsList) {
                activity.skuDetailsMap.put(details.getSku(), details);
            }
        }
    }

    public SkuDetailsListener(AssinaturaActivity activity) {
        this.activity = activity;
    }
}
