/*
 * Callback taking one untyped value; BillingSetupListener uses it to report a failed setup.
 */
package app.util;

public interface ValueCallback {
    void accept(Object object);
}
