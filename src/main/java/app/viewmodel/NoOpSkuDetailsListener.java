package app.viewmodel;

import lib.billing.BillingOutcome;
import lib.billing.SkuDetailsListener;

import java.util.List;

public final class NoOpSkuDetailsListener implements SkuDetailsListener {
    /**
     * Shared instance for when the SKU details query result does not matter.
     */
    public final static NoOpSkuDetailsListener INSTANCE = new NoOpSkuDetailsListener();

    private NoOpSkuDetailsListener() {}

    @Override
    public final void onSkuDetails(BillingOutcome billingResult, List skuDetails) {
        // The result is ignored.
    }
}
