/*
 * Reacts to the result of a consent-status request from Google's consent SDK on behalf of the main
 * activity. Outside the EEA, or once a status is known, it only writes a boolean into the view
 * model's timerError. An unknown status inside the EEA builds a consent dialog that cannot be
 * closed by the user instead. The dialog's buttons, privacy panel toggle, remove-ads product query
 * and per-partner policy links all call MainActivity methods, so this class only wires views to
 * them. The viewModel.isSaving flag guards the dialog so it is built at most once.
 */
package app.ui.listeners;

import com.afollestad.materialdialogs.MaterialDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DayNightTheme;
import app.menu.ClickItem;
import app.ui.adapter.SimpleListAdapter;
import app.util.ViewUtils;

import com.android.billingclient.api.SkuDetailsResponseListener;

import com.cylerex.dailytunes.Activities.MainActivity;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.ArrayList;

public class ConsentDialogListener implements ConsentInfoUpdateListener {
    /**
     * The main activity.
     */
    public final MainActivity activity;

    /**
     * Construct the listener.
     */
    public ConsentDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // The SDK returns true for a request from the EEA or from an unknown location; only then
        // does the consent status matter, otherwise timerError is forced true in the else branch.
        if (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
            if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                // Prepare view model
                activity.getViewModel().timerError.setValue(false);

                // Show consent dialog if not shown yet
                if (!activity.viewModel.isSaving) {
                    // Set before any view work so that a repeated UNKNOWN callback skips this
                    // block; nothing here resets it.
                    activity.viewModel.isSaving = true;

                    // Initialize layout of privacy policies dialog
                    View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_consent, null);
                    LinearLayout llConsent = mView.findViewById(R.id.ll_consent);
                    LinearLayout llPrivacy = mView.findViewById(R.id.ll_privacy);
                    // The dialog opens on the consent panel; showPrivacyPanel and hidePrivacyPanel
                    // receive both layouts so they can swap between them.
                    llConsent.setVisibility(View.VISIBLE);
                    llPrivacy.setVisibility(View.GONE);

                    // Initialize privacy dialog views
                    TextView tvPrivacyAndSecurity = mView.findViewById(R.id.tv_privacy_and_security);
                    Button bPersonalized = mView.findViewById(R.id.b_action_personalized);
                    TextView tvNonPersonalized = mView.findViewById(R.id.tv_action_non_personalized);
                    Button bRemoveAds = mView.findViewById(R.id.b_action_remove_ads);
                    TextView tvBack = mView.findViewById(R.id.tv_back);
                    TextView tvDataUsage = mView.findViewById(R.id.tv_data_usage);
                    RecyclerView rvPartners = mView.findViewById(R.id.rv_partners);

                    // Setup action listeners of the privacy message
                    bPersonalized.setOnClickListener(view -> activity.onAcceptPersonalizedAds(view));
                    tvNonPersonalized.setOnClickListener(view -> activity.onDeclinePersonalizedAds(view));

                    // Query the ads removal product
                    ArrayList<String> list = new ArrayList<>();
                    list.add("ads_removal");
                    // The remove-ads button is captured so the activity's result handler can
                    // update it when the "ads_removal" product query answers.
                    SkuDetailsResponseListener callback = (result, products) -> activity.onRemoveAdsProductsResult(bRemoveAds, result, products);
                    // The query is handed to runWithBilling as a lambda rather than being run
                    // directly here.
                    activity.runWithBilling(() -> activity.queryInAppProducts(list, callback));

                    // Setup action listeners of the alertDialog
                    tvPrivacyAndSecurity.setOnClickListener(view -> activity.showPrivacyPanel(llConsent, llPrivacy, view));
                    tvBack.setOnClickListener(view -> activity.hidePrivacyPanel(llConsent, llPrivacy, view));
                    tvDataUsage.setOnClickListener(view -> activity.openPrivacyPolicy(view));

                    // Setup adapter and items of the partners list
                    rvPartners.setLayoutManager(new CustomLinearLayoutManager(activity));
                    SimpleListAdapter adapter = new SimpleListAdapter(activity);
                    ArrayList<AdProvider> partners = (ArrayList<AdProvider>) ConsentInformation.getInstance(activity).getAdProviders();
                    ArrayList<ClickItem> items = new ArrayList<>();
                    // Each ad provider becomes one row whose click opens that provider's policy;
                    // the lambda captures the loop's partner, and an empty provider list gives an
                    // empty list.
                    for (AdProvider partner : partners) {
                        items.add(new ClickItem(
                                partner.getName(),
                                view -> activity.openProviderPrivacyPolicy(partner, view)
                        ));
                    }
                    adapter.items = items;
                    rvPartners.setAdapter(adapter);

                    // Initialize, setup, and show the dialog
                    MaterialDialog.Builder builder = new DayNightTheme(activity);
                    builder.customView(mView, true);
                    builder.canceledOnTouchOutside(false);
                    // With autoDismiss, cancelable and outside-touch cancelling all off, neither
                    // the back key, outside taps nor action clicks close the dialog; only an
                    // explicit dismiss does.
                    builder.autoDismiss(false);
                    builder.cancelable(false);
                    builder.canceledOnTouchOutside(false);
                    // The built dialog is stored on the activity so that other code can reach it
                    // later.
                    activity.dialog = builder.build();
                    ViewUtils.prepareDialog(activity.dialog);
                }
            } else {
                // Personalized only with personalized consent
                MainActivity.viewModelOf(activity).timerError.setValue(consentStatus.equals(ConsentStatus.PERSONALIZED));
            }
        } else {
            MainActivity.viewModelOf(activity).timerError.setValue(true);
        }
    }

    /**
     * A failed update is ignored, so timerError and the dialog are left untouched.
     */
    @Override
    public void onFailedToUpdateConsentInfo(String error) {}
}
