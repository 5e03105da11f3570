/*
 * Builds the playback settings screen: each of the three switch rows observes one preference
 * LiveData from PlaybackSettingsViewModel and writes changes back through a matching setter. The
 * personalised-ads row and its summary start hidden, and the consent information update is handed
 * to a SettingsConsentListener built with this activity, which reaches the rows through the public
 * binding field. onAdsSwitchChanged stores the chosen consent status and logs it, and
 * getAdsConsent reads the stored status back. All views are looked up in onCreate, so binding must
 * not be read before then.
 */
package com.cylerex.dailytunes.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.alarm.model.Preference;
import app.ui.listeners.SettingsConsentListener;
import app.util.ViewUtils;
import app.viewmodel.PlaybackSettingsViewModel;

import app.util.AppHelpers;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.UI.SettingWithSwitchView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Playback settings (autoplay, high quality, Wi-Fi only) and, until ads are removed, the choice of
 * personalised ads.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Taken from ViewModelProvider in onCreate, so it outlives a rotation while the activity is
     * recreated.
     */
    public PlaybackSettingsViewModel viewModel;
    /**
     * Null until onCreate fills it right after setContentView.
     */
    public Views binding;

    /**
     * The screen's views: the ads switch and its summary are the ones the consent listener sets.
     */
    public static final class Views {
        /**
         * Each row is null until onCreate assigns it from the layout by id.
         */
        public SettingWithSwitchView autoplaySetting;
        public SettingWithSwitchView qualitySetting;
        public SettingWithSwitchView wifiOnlySetting;
        public SettingWithSwitchView personalizedAdsSetting;
        public TextView personalizedAdsSummary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated rows take its attributes; set
        // after inflation it would not restyle them.
        setTheme(R.style.MainTheme_Blue);
        setContentView(R.layout.activity_settings);
        // The lookups need the content inflated first; findViewById before setContentView would
        // return null for every id.
        binding = new Views();
        binding.autoplaySetting = findViewById(R.id.sws_autoplay);
        binding.qualitySetting = findViewById(R.id.sws_quality);
        binding.wifiOnlySetting = findViewById(R.id.sws_wifi_only);
        binding.personalizedAdsSetting = findViewById(R.id.sws_personalized_ads);
        binding.personalizedAdsSummary = findViewById(R.id.tv_personalized_ads_summary);

        Toolbar toolbar = findViewById(R.id.t_app_toolbar);
        // The toolbar's back arrow only finishes the activity; nothing is saved on leaving, since
        // each switch stores its change at once.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The application context is used only to resolve the status bar colour.
        ViewUtils.applyWindowStyle(getWindow(), getApplicationContext());

        viewModel = new ViewModelProvider(this).get(PlaybackSettingsViewModel.class);
        // The third argument is the value shown while no preference is stored: quality defaults to
        // on, autoplay and Wi-Fi only to off.
        bindSwitch(binding.autoplaySetting, viewModel.autoplayPreference, false, viewModel::setAutoplayEnabled);
        bindSwitch(binding.qualitySetting, viewModel.qualityPreference, true, viewModel::setQuality);
        bindSwitch(binding.wifiOnlySetting, viewModel.wifiOnlyPreference, false, viewModel::setWifiOnlyEnabled);

        // The ads setting shows only once the consent information says it applies.
        binding.personalizedAdsSetting.setVisibility(View.GONE);
        binding.personalizedAdsSummary.setVisibility(View.GONE);
        // The request carries one publisher id; the outcome goes to the listener, which decides
        // whether the hidden ads views appear.
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new SettingsConsentListener(this));
    }

    /**
     * Shows the stored "1"/"0" value (or the default while none is stored) and stores each change.
     */
    public final void bindSwitch(SettingWithSwitchView view, androidx.lifecycle.LiveData<Preference> preference, boolean byDefault, java.util.function.Consumer<Boolean> store) {
        // The observer is tied to this activity's lifecycle. setDefaultValue detaches the switch
        // listener before it sets the check, so showing a stored value never writes it back; the
        // listener is then attached again, or later taps would not be stored.
        preference.observe(this, value -> {
            // Only the exact string "1" counts as on, so "0", "true" or an empty value all show
            // the switch off; a null Preference uses byDefault.
            view.setDefaultValue(value == null ? byDefault : "1".equals(value.value));
            // Each change stores the new boolean; the view model turns it into the stored value.
            view.setOnCheckedChangeListener((buttonView, isChecked) -> store.accept(isChecked));
        });
    }

    public ConsentStatus getAdsConsent() {
        // Reads the consent status through AppHelpers rather than from the switch, so it reflects
        // what was last stored.
        return AppHelpers.getConsentStatus(this);
    }

    public void onAdsSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The signature matches CompoundButton.OnCheckedChangeListener, so it can serve as the ads
        // switch listener; checked stores PERSONALIZED, unchecked NON_PERSONALIZED.
        ConsentInformation.getInstance(this).setConsentStatus(isChecked ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED, "programmatic");
        // The logged event name follows the same choice as the stored status.
        AppHelpers.logEvent(this, isChecked ? "cd_consent_given" : "cd_consent_not_given");
    }
}
