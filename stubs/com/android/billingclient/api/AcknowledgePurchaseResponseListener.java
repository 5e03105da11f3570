package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's listener of an acknowledgement.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
