/*
 * Billing connection callback that runs onSuccess when setup ends with response code 0, and
 * otherwise passes an empty string to the optional listener.
 */
package app.util;

import android.content.Context;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class BillingSetupListener implements BillingClientStateListener {
    public final Runnable onSuccess;
    public final ValueCallback listener;
    public final Context context;

    public BillingSetupListener(Runnable onSuccess, ValueCallback listener, Context context) {
        this.onSuccess = onSuccess;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // 0 is the billing library's OK response code, and any other code counts as a failure;
        // with a null listener a failure is silent.
        if (billingResult.getResponseCode() == 0) {
            onSuccess.run();
        } else if (listener != null) {
            listener.accept("");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The next call connects again.
    }
}
