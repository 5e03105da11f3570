package app.viewmodel;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class NoOpSkuDetailsListener implements PurchasesUpdatedListener {
    /**
     * Shared instance for when the purchase updates do not matter.
     */
    public final static NoOpSkuDetailsListener INSTANCE = new NoOpSkuDetailsListener();

    private NoOpSkuDetailsListener() {}

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // The result is ignored.
    }
}
