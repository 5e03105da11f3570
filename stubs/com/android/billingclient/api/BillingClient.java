package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for Play Billing's client in its 3.0 form (the registry serves only 4.0 and later). The
 * store is not rebuilt: it connects at once and answers unpaid. Its products come from
 * products.json beside this class; a purchase flow ends without a purchase. A purchase is owned
 * only when a test records one with recordPurchase; nothing in the app calls it.
 */
public abstract class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    static final List<Purchase> ownedPurchases = new ArrayList<>();
    static final List<StoreClient> connectedClients = new ArrayList<>();

    /**
     * Records a purchase of the product as the store would after a paid purchase flow, and tells
     * the connected clients' listeners of it.
     */
    public static void recordPurchase(String sku) {
        Purchase purchase;
        try {
            JSONObject json = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku).put("purchaseState", 1);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (ownedPurchases) {
            ownedPurchases.add(purchase);
            for (StoreClient client : connectedClients) {
                new Handler(Looper.getMainLooper()).post(() -> client.listener.onPurchasesUpdated(new BillingResult(0), List.of(purchase)));
            }
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new StoreClient(listener);
        }
    }

    /**
     * The client of the store stand-in.
     */
    static final class StoreClient extends BillingClient {
        final PurchasesUpdatedListener listener;
        boolean ready;

        StoreClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // The listener hears back before startConnection returns, unlike Play Billing, which
            // answers only once its service is bound.
            ready = true;
            synchronized (ownedPurchases) {
                if (this.listener != null) connectedClients.add(this);
            }
            listener.onBillingSetupFinished(new BillingResult(0));
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // skuType is ignored, so every recorded purchase comes back; Play Billing gives only
            // purchases of that type.
            synchronized (ownedPurchases) {
                return new Purchase.PurchasesResult(new BillingResult(0), new ArrayList<>(ownedPurchases));
            }
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            synchronized (ownedPurchases) {
                for (Purchase purchase : ownedPurchases) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) purchase.acknowledged = true;
                }
            }
            listener.onAcknowledgePurchaseResponse(new BillingResult(0));
        }

        /**
         * The store's products of the requested ids, from products.json.
         */
        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            // The type in params is ignored; Play Billing matches only products of that type.
            List<SkuDetails> products = new ArrayList<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("products.json");
                 Scanner scanner = new Scanner(in, "UTF-8")) {
                JSONArray list = new JSONArray(scanner.useDelimiter("\\A").next());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject product = list.getJSONObject(i);
                    if (params.getSkusList().contains(product.getString("productId"))) {
                        products.add(new SkuDetails(product.toString()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("products.json", e);
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onSkuDetailsResponse(new BillingResult(0), products));
        }

        /**
         * The store's purchase screen cannot be shown, so the flow ends as if the user cancelled it.
         */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(new BillingResult(1), null));
            return new BillingResult(0);
        }
    }
}
