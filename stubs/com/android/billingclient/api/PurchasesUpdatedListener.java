package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's listener of purchases made in a purchase flow.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
