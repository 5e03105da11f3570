package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.room.RoomSQLiteQuery;

import app.alarm.dao.PreferenceDao;
import app.alarm.dao.PreferenceDaoImpl;
import app.alarm.dao.PreferenceSingleLiveData;
import app.alarm.model.Preference;

import com.cylerex.dailytunes.Database.Database;

/**
 * Exposes the stored ad-removal purchase flag and the URL of the page shown.
 */
public class AdsViewModel extends AndroidViewModel {

    public final MutableLiveData<String> pageUrl;
    public final LiveData<Preference> adsRemovalPref;

    /**
     * Initializes the ViewModel by subscribing to the {@code key_inapp_ads_removal} preference.
     *
     * @param app the application instance
     */
    public AdsViewModel(Application app) {
        super(app);
        PreferenceDao preferenceDao = Database.getDatabase(app).preferenceDao();
        pageUrl = new MutableLiveData<>();
        PreferenceDaoImpl preferenceDaoImpl = (PreferenceDaoImpl) preferenceDao;
        RoomSQLiteQuery adsRemovalQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'key_inapp_ads_removal'", 0);
        // A live query on the key_inapp_ads_removal row, wrapped so the UI gets it from one query;
        // emits null while that row is missing.
        adsRemovalPref = Transformations.distinctUntilChanged(new PreferenceSingleLiveData(preferenceDaoImpl, preferenceDaoImpl.database.getQueryExecutor(), adsRemovalQuery).getLiveData());
    }
}
