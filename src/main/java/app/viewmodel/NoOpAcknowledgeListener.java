/*
 * Shared do-nothing listener for purchase acknowledgements: the private constructor leaves
 * INSTANCE as the only object, passed wherever an acknowledgement result isn't needed.
 */
package app.viewmodel;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class NoOpAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public static final NoOpAcknowledgeListener INSTANCE = new NoOpAcknowledgeListener();

    private NoOpAcknowledgeListener() {}

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The result is ignored.
    }
}
