package app.alarm.repository;

import a.a.a.a.h.i_2;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import c.b.a.a.h_2;
import app.util.text.a_2;
import app.alarm.dao.PreferenceDao;
import app.alarm.model.Preference;
import app.util.ValueCallback;

import com.cylerex.dailytunes.Database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes run on the database executor. Except for the widget preference, reads come back wrapped
 * as LiveData.
 */
public class PreferenceRepository {
    public final PreferenceDao preferenceDao;

    public PreferenceRepository(Context context) {
        Database db = Database.getDatabase(context.getApplicationContext());
        preferenceDao = db.radioDao();
    }

    /**
     * An insert that fails, for example on a duplicate key, is dropped with no update and no
     * report.
     */
    public final void insertPreference(Preference preference) {
        Database.executor.execute(() -> {
            try {
                preferenceDao.insert(preference);
            } catch (Exception e) {
                // a failed insert is ignored
            }
        });
    }

    public LiveData<Preference> getQualityPreference() {
        return i_2.u(preferenceDao.getQualityPreference());
    }

    public LiveData<Preference> getAdsRemovalPreference() {
        return i_2.u(preferenceDao.getAdsRemovalPreference());
    }

    public LiveData<Preference> getAlarmsPreference() {
        return i_2.u(preferenceDao.getAlarmsPreference());
    }

    public LiveData<Preference> getAutoplayPreference() {
        return i_2.u(preferenceDao.getAutoplayPreference());
    }


    /**
     * A synchronous DAO call, so it must not run on the main thread.
     */
    public Preference getWidgetPreference() {
        return preferenceDao.getWidgetPreference();
    }


    public LiveData<Preference> getWifiOnlyPreference() {
        return i_2.u(preferenceDao.getWifiOnlyPreference());
    }

    public LiveData<Preference> getTotalLaunchesPreference() {
        return i_2.u(preferenceDao.getTotalLaunchesPreference());
    }

    public LiveData<Preference> getLastLaunchPreference() {
        return i_2.u(preferenceDao.getLastLaunchPreference());
    }

    /**
     * Stores the product under the key prefix "key_inapp_" with value "1".
     */
    public void setInAppPurchased(String productId) {
        insertPreference(new Preference(a_2.g("key_inapp_", productId), "1"));
    }

    /**
     * Replaces all in-app records: it deletes first, then inserts. If the insert fails, no
     * purchases remain recorded. The callback is then invoked with null.
     */
    public void savePurchases(List<h_2> purchases, ValueCallback callback) {
        List<Preference> preferences = new ArrayList<>();
        for (h_2 purchase : purchases) {
            preferences.add(new Preference(a_2.n("key_inapp_").append(purchase.c()).toString(), "1"));
        }

        Database.executor.execute(() -> {
            preferenceDao.deleteInAppPreferences();
            if (!preferences.isEmpty()) {
                try {
                    preferenceDao.insertAll(preferences);
                } catch (Exception e) {
                    // a failed insert is ignored
                }

            }
            if (callback != null) callback.accept(null);
        });
    }


    public void setLastRadio(String filterId) {
        upsertPreference(new Preference("id_last_radio", filterId));
    }

    public void setShutdownTimer(long millis) {
        upsertPreference(new Preference("shutdown_timer_millis", millis + ""));
    }

    /**
     * Tries an insert first. On any exception, such as an existing key, it updates the row
     * instead.
     */
    public final void upsertPreference(Preference preference) {
        Database.executor.execute(() -> {
            try {
                preferenceDao.insert(preference);
            }
            catch (Exception e) {
                // fall back to update when the insert fails
                preferenceDao.update(preference);
            }
        });
    }

    public PreferenceRepository(Application application) {
        preferenceDao = Database.getDatabase(application).radioDao();
    }
}
