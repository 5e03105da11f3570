package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.alarm.model.Preference;
import app.alarm.repository.PreferenceRepository;

/**
 * ViewModel for playback settings; each setter writes "1" or "0" under its key, and the matching
 * LiveData re-emits the stored value.
 */
public class PlaybackSettingsViewModel extends AndroidViewModel {

    public final PreferenceRepository prefRepo;

    public final LiveData<Preference> adsRemovalPreference;
    public final LiveData<Preference> autoplayPreference;
    public final LiveData<Preference> wifiOnlyPreference;
    public final LiveData<Preference> qualityPreference;

    /**
     * Initializes the ViewModel by subscribing to all playback-related preferences.
     *
     * @param app the application instance
     */
    public PlaybackSettingsViewModel(Application app) {
        super(app);
        prefRepo = new PreferenceRepository(app);
        adsRemovalPreference = prefRepo.getAdsRemovalPreference();
        autoplayPreference = prefRepo.getAutoplayPreference();
        wifiOnlyPreference = prefRepo.getWifiOnlyPreference();
        qualityPreference = prefRepo.getQualityPreference();
    }

    /**
     * Persists the autoplay preference.
     *
     * @param enabled {@code true} to enable autoplay, {@code false} to disable
     */
    public void setAutoplayEnabled(boolean enabled) {
        prefRepo.upsertPreference(new Preference("is_autoplay_enabled", enabled ? "1" : "0"));
    }

    /**
     * Persists the streaming quality preference.
     *
     * @param hq {@code true} for high quality, {@code false} for low quality
     */
    public void setQuality(boolean hq) {
        // Reads back through qualityPreference; BillingViewModel fills in "1" when the key is
        // missing.
        prefRepo.upsertPreference(new Preference("quality", hq ? "1" : "0"));
    }

    /**
     * Persists the WiFi-only streaming preference.
     *
     * @param enabled {@code true} to restrict streaming to WiFi, {@code false} to allow it over mobile data
     */
    public void setWifiOnlyEnabled(boolean enabled) {
        prefRepo.upsertPreference(new Preference("is_wifi_only_enabled", enabled ? "1" : "0"));
    }
}
