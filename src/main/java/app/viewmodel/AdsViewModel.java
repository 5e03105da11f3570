package app.viewmodel;

import a.a.a.a.h.i_2;

import android.app.Application;

import androidx.lifecycle.LiveData;

import b.n.a_2;
import b.n.s;
import b.t.j;

import app.alarm.dao.PreferenceDao;
import app.alarm.dao.PreferenceDao3;
import app.alarm.dao.PreferenceSingleLiveData;
import app.alarm.model.Preference;

import com.cylerex.dailytunes.Database.Database;

/**
 * Exposes the stored ad-removal purchase flag and a message slot for the UI.
 */
public class AdsViewModel extends a_2 {

    public final s<String> adsRemovalMessage;
    public final LiveData<Preference> adsRemovalPref;

    /**
     * Initializes the ViewModel by subscribing to the {@code key_inapp_ads_removal} preference.
     *
     * @param app the application instance
     */
    public AdsViewModel(Application app) {
        super(app);
        PreferenceDao preferenceDao = Database.getDatabase(app).preferenceDao();
        adsRemovalMessage = new s<>();
        PreferenceDao3 preferenceDaoImpl = (PreferenceDao3) preferenceDao;
        j adsRemovalQuery = j.k("SELECT * FROM preferences WHERE `key` = 'key_inapp_ads_removal'", 0);
        // A live query on the key_inapp_ads_removal row, wrapped so the UI gets it from one query;
        // emits null while that row is missing.
        adsRemovalPref = i_2.u(new PreferenceSingleLiveData(preferenceDaoImpl, preferenceDaoImpl.database.b_4, adsRemovalQuery).b_4);
    }
}
