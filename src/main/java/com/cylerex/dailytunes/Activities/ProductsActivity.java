/*
 * Shows the app's in-app products in a pull-to-refresh list and sells them through the Play
 * Billing client. onCreate binds the layout and calls loadProducts, which queries details for
 * three fixed SKUs. Its callback rebuilds the shared products list, marks owned items, sorts the
 * list and redraws the adapter. Every billing call goes through runWithBillingClient, which builds
 * one client lazily and hands the work to AppHelpers.whenBillingReady. Tapping an item opens a
 * dialog whose continue button starts the billing flow; finished purchases return through
 * onPurchasesUpdated to handlePurchase, which flags items, updates home widgets and acknowledges.
 */
package com.cylerex.dailytunes.Activities;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import app.util.AppHelpers;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.ui.adapter.PurchaseAdapter;
import app.alarm.model.ProductItem;
import app.viewmodel.PreferenceViewModel;
import app.databinding.RefreshListBinding;
import app.util.ViewUtils;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;
import com.cylerex.dailytunes.Widget.HomeWidgetProvider;
import com.cylerex.dailytunes.Widget.HomeWidgetSmallProvider;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProductsActivity extends AppCompatActivity {
    public RefreshListBinding binding;

    /**
     * Built lazily by runWithBillingClient; the billing helpers further down use it directly, so
     * they must be reached only through that method.
     */
    public BillingClient billingClient;
    /**
     * Created once and cleared on each reload rather than replaced, because this same instance is
     * the one passed to the adapter.
     */
    public List<ProductItem> products;
    public PreferenceViewModel viewModel;
    public RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainTheme_Blue);
        View root = getLayoutInflater().inflate(R.layout.activity_products, null, false);
        // Binds the layout's views; the id of the first missing one is reported below
        int missingId = R.id.ll_ad_layout;
        LinearLayout adLayout = root.findViewById(R.id.ll_ad_layout);
        if (adLayout != null) {
            missingId = R.id.rv_purchases;
            RecyclerView purchasesView = root.findViewById(R.id.rv_purchases);
            if (purchasesView != null) {
                missingId = R.id.srl_purchases;
                SwipeRefreshLayout refreshLayout = root.findViewById(R.id.srl_purchases);
                if (refreshLayout != null) {
                    missingId = R.id.tv_empty_view;
                    TextView emptyView = root.findViewById(R.id.tv_empty_view);
                    if (emptyView != null) {
                        binding = new RefreshListBinding((ConstraintLayout) root, adLayout, purchasesView, refreshLayout, emptyView);
                        setContentView(binding.rootView);

                        Toolbar toolbar = findViewById(R.id.t_app_toolbar);
                        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                        setSupportActionBar(toolbar);
                        toolbar.setNavigationOnClickListener(view -> finish());
                        // Offline at start: the empty view replaces the list until showContent
                        // reverses this when product data arrives.
                        if (!AppHelpers.isConnected(this)) {
                            binding.tvEmptyView.setVisibility(View.VISIBLE);
                            binding.rvPurchases.setVisibility(View.GONE);
                        }
                        binding.srlPurchases.setOnRefreshListener(this::onRefresh);
                        ViewUtils.applyWindowStyle(getWindow(), getApplicationContext());
                        // The extra may be absent and leave null; then no dialog opens on its own,
                        // and sortProducts moves no item to the front.
                        getViewModel().firstInappItem = getIntent().getStringExtra(getString(R.string.key_first_inapp_item));
                        // loadProducts creates the adapter before any billing work begins, so it
                        // has to run before setAdapter below, which would otherwise receive null.
                        loadProducts(true);

                        binding.rvPurchases.setHasFixedSize(true);
                        binding.rvPurchases.setLayoutManager(new CustomLinearLayoutManager(this));
                        binding.rvPurchases.setAdapter(adapter);
                        // A null preference value means ads are not removed, so ads are set up and
                        // a banner is added, personalized only when consent is PERSONALIZED; any
                        // value hides the ad area but keeps its space (INVISIBLE, not GONE).
                        getViewModel().adsRemovalPreference.observe(this, isLoaded -> {
                            if (isLoaded == null) {
                                AppHelpers.setAdsRequestConfiguration();
                                AppHelpers.initializeAds(this);
                                binding.llAdLayout.setVisibility(View.VISIBLE);
                                AdView mAdView = new AdView(this);
                                mAdView.setAdSize(ViewUtils.getAdSize(this));
                                mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
                                binding.llAdLayout.addView(mAdView);
                                mAdView.loadAd(AppHelpers.buildAdRequest(AppHelpers.getConsentStatus(this).equals(ConsentStatus.PERSONALIZED)));
                            } else
                                binding.llAdLayout.setVisibility(View.INVISIBLE);
                        });
                        return;
                    }
                }
            }
        }
        // missingId holds the last id tried, so if rv_purchases is absent, for example, the
        // message names that resource.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Example with intentProduct "alarms" and query order ads_removal (purchased), widget, alarms:
     * the sorted result is alarms, widget, ads_removal.
     */
    public static int compareProducts(String intentProduct, ProductItem item1, ProductItem item2) {
        // Purchased items always at the end
        if (item1.isPurchased && !item2.isPurchased) {
            return 1;
        } else if (!item1.isPurchased && item2.isPurchased) {
            return -1;
        }

        // Item from external source at the beginning
        if (item1.sku.equals(intentProduct)) {
            return -1;
        } else if (item2.sku.equals(intentProduct)) {
            return 1;
        }

        return 0;
    }

    /**
     * Dismisses first, then runs the item's buy action; for items built in loadProducts that
     * action ignores its argument and starts the billing flow for the item's SkuDetails.
     */
    public static void onContinueClicked(Dialog dialog, ProductItem item, View view) {
        dialog.dismiss();
        item.buyAction.accept("");
    }

    public final void showContent() {
        // Also stops the pull-to-refresh spinner once the product query has answered.
        binding.srlPurchases.setRefreshing(false);
        binding.tvEmptyView.setVisibility(View.GONE);
        binding.rvPurchases.setVisibility(View.VISIBLE);
    }

    public void showProductDialog(ProductItem item) {
        // Skipped while the activity is finishing, since the dialog needs the activity's window to
        // show.
        if (!isFinishing()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_product);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

            dialog.findViewById(R.id.iv_cancel).setOnClickListener(v -> dialog.dismiss());
            TextView descriptionTextView = dialog.findViewById(R.id.tv_description);
            TextView titleTextView = dialog.findViewById(R.id.tv_title);
            ImageView previewImageView = dialog.findViewById(R.id.iv_preview);

            int previewResourceId = 0;
            titleTextView.setText(item.title);
            descriptionTextView.setText(item.description);
            // An unknown SKU leaves previewResourceId at 0, so the preview keeps whatever the
            // layout gives it; only ads_removal hides the preview.
            switch (item.sku) {
                case "alarms":
                    previewResourceId = R.drawable.alarms_inapp_preview;
                    break;
                case "widget":
                    previewResourceId = R.drawable.widget_inapp_preview;
                    break;
                case "ads_removal":
                    previewImageView.setVisibility(View.GONE);
                    break;
            }

            if (previewResourceId != 0)
                previewImageView.setImageResource(previewResourceId);

            dialog.findViewById(R.id.b_continue).setOnClickListener(v -> onContinueClicked(dialog, item, v));
            dialog.show();
        }
    }

    public final PreferenceViewModel getViewModel() {
        // Created on first use so that callbacks arriving before or after onCreate share one view
        // model instance.
        if (viewModel == null)
            viewModel = new ViewModelProvider(this).get(PreferenceViewModel.class);

        return viewModel;
    }

    /**
     * isFirstLaunch is true only from onCreate, so the dialog for the intent's product opens once
     * and not again on pull-to-refresh.
     */
    public final void loadProducts(boolean isFirstLaunch) {
        if (products == null)
            products = new ArrayList<>();
        else
            products.clear();

        if (adapter == null)
            adapter = new PurchaseAdapter(this, products, o -> showProductDialog((ProductItem) o));

        List<String> skus = Arrays.asList("ads_removal", "widget", "alarms");
        SkuDetailsResponseListener listener = (billingResult, skuDetailsList) -> {
            // Response code 0 is OK; on any other code or a null list the just-cleared list is
            // left as it is, the adapter is not notified and showContent is not called.
            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                for (SkuDetails skuDetail : (List<SkuDetails>) skuDetailsList) {
                    // Every item starts as not purchased; refreshOwnedProducts flags owned ones
                    // afterwards, and the store title passes through stripAppName.
                    ProductItem item = new ProductItem(skuDetail.getSku(), AppHelpers.stripAppName(skuDetail.getTitle()),
                            skuDetail.getDescription(), skuDetail.getPrice(), false, o -> onPurchaseRequested(skuDetail, o));

                    products.add(item);
                    if (isFirstLaunch) {
                        if (item.sku.equals(getViewModel().firstInappItem))
                            showProductDialog(item);
                    }
                }
                // Ownership flags are requested before sorting because compareProducts orders by
                // isPurchased first.
                refreshOwnedProducts();
                sortProducts();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    showContent();
                }
            }
        };
        runWithBillingClient(() -> queryProductDetails(skus, listener));
    }

    public final void refreshOwnedProducts() {
        runWithBillingClient(this::markOwnedProducts);
    }

    public final void onRefresh() {
        // Offline, only the spinner stops and the current list stays as it is.
        if (AppHelpers.isConnected(this))
            loadProducts(false);
        else
            binding.srlPurchases.setRefreshing(false);
    }

    public final void sortProducts() {
        final String intentProduct = getViewModel().firstInappItem;
        Collections.sort(products, (o1, o2) -> compareProducts(intentProduct, o1, o2));
    }

    /**
     * Receives the results of launched billing flows; the list is redrawn but not re-sorted, so a
     * new purchase keeps its place until the next load.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases)
                handlePurchase(purchase);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public final void handlePurchase(Purchase purchase) {
        // State 1 is PURCHASED; a pending purchase (state 2) passes through with no change to
        // items, widgets or acknowledgement.
        if (purchase.getPurchaseState() == 1) {
            getViewModel().purchasedSku.postValue(purchase.getSku());

            // Broadcasts an update with the widgetPurchased extra to both widget providers, so
            // placed widgets of either size can redraw.
            if ("widget".equals(purchase.getSku())) {
                Context context = getApplicationContext();
                Intent intent = new Intent(context, HomeWidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HomeWidgetProvider.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("widgetPurchased", true);
                context.sendBroadcast(intent);

                intent = new Intent(context, HomeWidgetSmallProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HomeWidgetSmallProvider.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("widgetPurchased", true);
                context.sendBroadcast(intent);
            }


            // Sets the flag on every item with a matching SKU; nothing here clears a flag.
            for (ProductItem item : products) {
                if (item.sku.equals(purchase.getSku())) {
                    item.isPurchased = true;
                }
            }
            // Acknowledged only once; Play Billing refunds purchases that are left unacknowledged.
            if (!purchase.isAcknowledged()) {
                runWithBillingClient(() -> acknowledgePurchase(purchase));
            }
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

        // The acknowledgement result is not used
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {});
    }

    /**
     * The object argument is unused; it only fits the buy action's signature.
     */
    public void onPurchaseRequested(SkuDetails skuDetail, Object object) {
        runWithBillingClient(() -> launchBillingFlow(skuDetail));
    }

    /**
     * Any throwable from building the client or from the helper leaves unchanged through rethrow,
     * with checked ones included and no throws clause needed.
     */
    public final void runWithBillingClient(Runnable runnable) {
        try {
            if (billingClient == null) {
                PurchasesUpdatedListener purchasesUpdatedListener = this::onPurchasesUpdated;
                // Pending purchases are enabled, and this activity's onPurchasesUpdated receives
                // the results of every billing flow it launches.
                billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
            }
            AppHelpers.whenBillingReady(this, billingClient, runnable, null);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    public void queryProductDetails(List<String> skus, SkuDetailsResponseListener listener) {
        ArrayList<String> skuList = new ArrayList<>(skus);
        // The "inapp" type asks for one-time products only, so the three SKUs must be set up as
        // such in the store.
        SkuDetailsParams queryProductDetailsParams = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(skuList).build();
        billingClient.querySkuDetailsAsync(queryProductDetailsParams, listener);
    }

    /**
     * Reads the client's purchase list at once and only sets flags, never clears them; stale flags
     * go away only because loadProducts rebuilds the items.
     */
    public void markOwnedProducts() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
        BillingResult billingResult = result.getBillingResult();
        if (billingResult.getResponseCode() == 0) {
            List<Purchase> purchases = result.getPurchasesList();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // State 1 is PURCHASED, so pending purchases do not mark an item as owned.
                    if (purchase.getPurchaseState() == 1) {
                        for (ProductItem item : products) {
                            if (item.sku.equals(purchase.getSku())) {
                                item.isPurchased = true;
                            }
                        }
                    }
                }
            }
        }
    }

    // Propagates any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Always throws, so no value is ever returned; callers write throw rethrow(...) so the
        // compiler sees the path end, and T is inferred there as RuntimeException, which hides a
        // checked type.
        throw (T) thrown;
    }

}
