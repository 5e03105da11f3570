package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import b.n.a_2;

import app.alarm.model.Preference;
import app.alarm.repository.PreferenceRepository;

/**
 * ViewModel for the preference screen; preferenceKey is left for callers to set.
 */
public class PreferenceViewModel extends a_2 {

    public final PreferenceRepository prefRepo;

    public final LiveData<Preference> adsRemovalPreference;

    public String preferenceKey;

    /**
     * Initializes the ViewModel by subscribing to the ad-removal preference.
     *
     * @param app the application instance
     */
    public PreferenceViewModel(Application app) {
        super(app);
        prefRepo = new PreferenceRepository(app);
        // Live query that re-emits whenever the stored preference changes.
        adsRemovalPreference = prefRepo.getAdsRemovalPreference();
    }
}
