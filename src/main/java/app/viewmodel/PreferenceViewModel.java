package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.alarm.model.Preference;
import app.alarm.repository.PreferenceRepository;

/**
 * ViewModel for the products screen; preferenceKey is left for callers to set.
 */
public class PreferenceViewModel extends AndroidViewModel {

    public final PreferenceRepository prefRepo;

    public final LiveData<Preference> adsRemovalPreference;

    public String preferenceKey;

    /**
     * The product the screen was opened for, shown first.
     */
    public String firstInappItem;

    /**
     * A product bought on the products screen; each one is stored as purchased.
     */
    public final MutableLiveData<String> purchasedSku = new MutableLiveData<>();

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
        purchasedSku.observeForever(prefRepo::setInAppPurchased);
    }
}
