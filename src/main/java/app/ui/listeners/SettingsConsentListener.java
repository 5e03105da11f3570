/*
 * When the consent SDK reports a status for a request from the EEA or an unknown location, this
 * configures the personalized-ads switch on the settings screen. It sets the switch's initial
 * state and its change handler. When an ads consent exists, it also ties the switch's visibility
 * to the ads-removal preference.
 */
package app.ui.listeners;

import android.view.View;

import app.util.AppHelpers;

import com.cylerex.dailytunes.Activities.SettingsActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class SettingsConsentListener implements ConsentInfoUpdateListener {
    /**
     * The settings activity.
     */
    public final SettingsActivity activity;

    /**
     * Construct the listener.
     */
    public SettingsConsentListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
            // Update ads setting view
            activity.binding.personalizedAdsSetting.setDefaultValue(AppHelpers.getConsentStatus(activity).equals(ConsentStatus.PERSONALIZED));
            activity.binding.personalizedAdsSetting.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onAdsSwitchChanged(buttonView, isChecked));
            if (activity.getAdsConsent() != null) {
                // Setup consent observer: show the ads setting only while no value is present
                activity.viewModel.adsRemovalPreference.observe(activity, state -> {
                    activity.binding.personalizedAdsSetting.setVisibility(state == null ? View.VISIBLE : View.GONE);
                    activity.binding.personalizedAdsSummary.setVisibility(state == null ? View.VISIBLE : View.GONE);
                });
            }
        }
    }

    /**
     * Failures are ignored, so the switch is left unconfigured.
     */
    @Override
    public void onFailedToUpdateConsentInfo(String error) {}
}
