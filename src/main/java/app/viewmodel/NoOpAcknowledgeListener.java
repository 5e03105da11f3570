package app.viewmodel;

import lib.billing.AcknowledgeListener;
import lib.billing.BillingOutcome;

public final class NoOpAcknowledgeListener implements AcknowledgeListener {
    /**
     * Shared instance for when the acknowledgement outcome does not matter.
     */
    public static final NoOpAcknowledgeListener INSTANCE = new NoOpAcknowledgeListener();

    private NoOpAcknowledgeListener() {}

    @Override
    public final void onAcknowledged(BillingOutcome billingResult) {
        // The result is ignored.
    }
}
