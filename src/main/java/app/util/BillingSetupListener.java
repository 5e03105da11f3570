package app.util;

import android.content.Context;

import lib.billing.BillingOutcome;
import lib.billing.SetupListener;

public final class BillingSetupListener implements SetupListener {
    public final Runnable onSuccess;
    public final ValueCallback listener;
    public final Context context;

    public BillingSetupListener(Runnable onSuccess, ValueCallback listener, Context context) {
        this.onSuccess = onSuccess;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSetupFinished(BillingOutcome billingResult) {
        // A response code of 0 counts as success; any other code reports failure.
        if (billingResult.responseCode == 0) {
            onSuccess.run();
        } else if (listener != null) {
            // Failure is signalled with an empty string, and only when a listener was supplied.
            listener.accept("");
        }
    }
}
