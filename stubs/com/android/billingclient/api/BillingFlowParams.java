/*
 * Holds the product to buy; build() checks nothing, where Play Billing throws when no product is
 * set.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's purchase flow parameters: the product to buy.
 */
public final class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
