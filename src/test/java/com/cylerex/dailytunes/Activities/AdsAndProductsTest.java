/*
 * Drives the app from LauncherTest's started main screen to check the products screen, the restore
 * of store purchases at start-up and the ad consent dialog. Store state is set with
 * BillingClient.recordPurchase and read back from its static ownedPurchases list, while the app's
 * own record of an owned product is a preference value of "1" under a key_inapp_ key. Row and
 * dialog helpers read the views after a short idle, and each test waits with waitFor on conditions
 * that settle asynchronously, relaunching where it checks what persists.
 */
package com.cylerex.dailytunes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.testing.Host;
import app.testing.LauncherTest;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cylerex.dailytunes.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The products screen, the start-up restore of purchases, and the consent dialog with the banner. */
public class AdsAndProductsTest extends LauncherTest {

    /**
     * Opens the products screen from the main menu and returns only once its adapter holds three
     * items, the rows the first test expects.
     */
    ProductsActivity openProducts() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_enhancements);
        ProductsActivity products = (ProductsActivity) Host.open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> products.adapter.getItemCount() == 3, STEP);
        return products;
    }

    /** Each product row's name and price as shown. */
    static List<String> rows(RecyclerView list) {
        // Idles so the RecyclerView lays out first; only attached children are read.
        idle(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView price = row.findViewById(R.id.tv_product_price);
            // A hidden price is left out, so an owned product reads as its name text alone, which
            // the purchase test expects as the already-bought label, a colon and the product name.
            rows.add(((TextView) row.findViewById(R.id.tv_product_name)).getText() + (price.getVisibility() == View.VISIBLE ? " " + price.getText() : ""));
        }
        return rows;
    }

    static Purchase owned(String sku) {
        // Reads BillingClient's static ownedPurchases list by reflection; returns null when no
        // owned purchase has this SKU.
        for (Purchase purchase : ReflectionHelpers.<List<Purchase>>getStaticField(BillingClient.class, "ownedPurchases")) {
            if (purchase.getSku().equals(sku)) return purchase;
        }
        return null;
    }

    @Test
    public void theProductsScreenListsTheStoresProductsAndAPurchaseFlowLeavesThemUnbought() throws Exception {
        ProductsActivity products = openProducts();
        assertEquals(List.of("Remove ads €1.99", "Home screen widget €0.99", "Alarms €1.49"), rows(products.binding.rvPurchases));
        waitFor(() -> products.binding.llAdLayout.getChildAt(0) instanceof AdView, STEP);

        // Index 2 is the Alarms row listed above; continuing in its dialog starts the purchase
        // flow.
        products.binding.rvPurchases.getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alarms", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.b_continue).performClick();
        // One second of idle time lets the flow end before the rows and the key_inapp_alarms
        // preference are checked as unchanged.
        idle(Duration.ofSeconds(1));
        assertEquals(List.of("Remove ads €1.99", "Home screen widget €0.99", "Alarms €1.49"), rows(products.binding.rvPurchases));
        assertNull(preference("key_inapp_alarms"));
    }

    @Test
    public void aPurchaseTheStoreReportsShowsTheProductOwnedAndStoresItsFlag() throws Exception {
        ProductsActivity products = openProducts();
        // Recording the purchase on the store side alone makes the open screen store flag "1",
        // show the widget as owned and acknowledge the purchase.
        BillingClient.recordPurchase("widget");
        waitFor(() -> "1".equals(preference("key_inapp_widget")));
        assertTrue(rows(products.binding.rvPurchases).contains(main.getString(R.string.already_bought) + ": Home screen widget"));
        assertTrue(owned("widget").isAcknowledged());
    }

    @Test
    public void atStartTheStoresPurchasesAreRestoredAndOthersCleared() throws Exception {
        // The widget flag has no store purchase behind it and the alarms purchase has no flag, so
        // after relaunch the first is cleared and the second set.
        setPreference("key_inapp_widget", "1");
        BillingClient.recordPurchase("alarms");
        relaunch();
        waitFor(() -> preference("key_inapp_widget") == null && "1".equals(preference("key_inapp_alarms")));
        assertTrue(owned("alarms").isAcknowledged());
    }

    Dialog consentDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs that contain the consent layout count; the layout's visibility
            // is not checked.
            if (dialog.isShowing() && dialog.findViewById(R.id.ll_consent) != null) return dialog;
        }
        return null;
    }

    boolean bannerShown() {
        View banner = main.findViewById(R.id.ll_ad_layout);
        // Shown means the ad container is visible with exactly one child, an AdView.
        return banner.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) banner).getChildCount() == 1
                && ((android.view.ViewGroup) banner).getChildAt(0) instanceof AdView;
    }

    @Test
    public void theConsentAnswersAreKeptAndTheBannerFollowsThem() throws Exception {
        // The dialog is expected on first start; the non-personalized answer closes it, leaves
        // timerError FALSE and shows the banner.
        consentDialog().findViewById(R.id.tv_action_non_personalized).performClick();
        assertNull(consentDialog());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertEquals(Boolean.FALSE, main.getViewModel().timerError.getValue());
        assertTrue(bannerShown());

        // answered once, the question is not asked again
        relaunch();
        assertNull(consentDialog());
        assertEquals(Boolean.FALSE, main.getViewModel().timerError.getValue());
        assertTrue(bannerShown());

        // Setting the status back to UNKNOWN makes the dialog appear again on the next launch,
        // where the personalized answer sets timerError TRUE.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN, "test");
        relaunch();
        consentDialog().findViewById(R.id.b_action_personalized).performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertEquals(Boolean.TRUE, main.getViewModel().timerError.getValue());
    }

    @Test
    public void thePrivacyPanelListsTheAdPartnersAndOpensTheirPolicies() throws Exception {
        Dialog consent = consentDialog();
        // Switches the dialog to its privacy panel, hiding the consent layout; partners are read
        // after an idle so the list is laid out.
        consent.findViewById(R.id.tv_privacy_and_security).performClick();
        assertEquals(View.VISIBLE, consent.findViewById(R.id.ll_privacy).getVisibility());
        assertEquals(View.GONE, consent.findViewById(R.id.ll_consent).getVisibility());
        RecyclerView partners = consent.findViewById(R.id.rv_partners);
        idle(Duration.ofMillis(100));
        assertEquals(2, partners.getChildCount());
        assertEquals("Sample Measurement", ((TextView) partners.getChildAt(1).findViewById(R.id.tv_item_simple)).getText().toString());
        partners.getChildAt(1).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy link of the second partner points at the local radio server's port.
        assertEquals("http://localhost:8321/privacy/sample-measurement", policy.getDataString());

        consent.findViewById(R.id.tv_back).performClick();
        assertEquals(View.VISIBLE, consent.findViewById(R.id.ll_consent).getVisibility());
    }

    @Test
    public void removeAdsStartsItsPurchaseAndOwningItRemovesTheDialogAndTheBanner() throws Exception {
        View removeAds = consentDialog().findViewById(R.id.b_action_remove_ads);
        // Waits until a click listener is attached, since a click before that would do nothing.
        waitFor(removeAds::hasOnClickListeners, STEP);
        removeAds.performClick();
        idle(Duration.ofSeconds(1));
        // the store's purchase screen ends without a purchase here
        assertNotNull(consentDialog());
        assertNull(preference("key_inapp_ads_removal"));

        // Owning ads_removal closes the dialog, stores its flag and hides the ad container; the
        // relaunch below checks that both stay so.
        BillingClient.recordPurchase("ads_removal");
        waitFor(() -> consentDialog() == null && "1".equals(preference("key_inapp_ads_removal")), STEP);
        assertEquals(View.GONE, main.findViewById(R.id.ll_ad_layout).getVisibility());

        relaunch();
        assertNull(consentDialog());
        assertEquals(View.GONE, main.findViewById(R.id.ll_ad_layout).getVisibility());
    }
}
