/*
 * Reads and writes key–value settings through the preference DAO. Writes go to Database.executor
 * and never report failure, except savePurchases, which calls back when done. Most reads are
 * LiveData filtered with distinctUntilChanged, which compares by Preference.equals, so observers
 * fire only when the key or value changes; getWidgetPreference instead queries on the caller's
 * thread. Purchased items are stored as "key_inapp_" plus the product id, with value "1".
 */
package app.alarm.repository;


import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.Purchase;
import app.alarm.dao.PreferenceDao;
import app.alarm.model.Preference;
import app.util.ValueCallback;

import com.cylerex.dailytunes.Database.Database;

import java.util.ArrayList;
import java.util.List;

public class PreferenceRepository {
    public final PreferenceDao preferenceDao;

    /**
     * Both constructors resolve the same DAO; this one first reduces the context to its
     * application context.
     */
    public PreferenceRepository(Context context) {
        Database db = Database.getDatabase(context.getApplicationContext());
        preferenceDao = db.preferenceDao();
    }

    /**
     * An insert that throws is swallowed, so nothing is written and the caller is not told.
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
        return Transformations.distinctUntilChanged(preferenceDao.getQualityPreference());
    }

    public LiveData<Preference> getAdsRemovalPreference() {
        return Transformations.distinctUntilChanged(preferenceDao.getAdsRemovalPreference());
    }

    public LiveData<Preference> getAlarmsPreference() {
        return Transformations.distinctUntilChanged(preferenceDao.getAlarmsPreference());
    }

    public LiveData<Preference> getAutoplayPreference() {
        return Transformations.distinctUntilChanged(preferenceDao.getAutoplayPreference());
    }


    public Preference getWidgetPreference() {
        return preferenceDao.getWidgetPreference();
    }


    public LiveData<Preference> getWifiOnlyPreference() {
        return Transformations.distinctUntilChanged(preferenceDao.getWifiOnlyPreference());
    }

    public LiveData<Preference> getTotalLaunchesPreference() {
        return Transformations.distinctUntilChanged(preferenceDao.getTotalLaunchesPreference());
    }

    public LiveData<Preference> getLastLaunchPreference() {
        return Transformations.distinctUntilChanged(preferenceDao.getLastLaunchPreference());
    }

    public void setInAppPurchased(String productId) {
        insertPreference(new Preference("key_inapp_" + productId, "1"));
    }

    /**
     * Replaces all in-app entries with exactly the given purchases: the list is built on the
     * caller's thread, then deletion and insertion run in that order on the executor. An empty
     * list clears every entry.
     */
    public void savePurchases(List<Purchase> purchases, ValueCallback callback) {
        List<Preference> preferences = new ArrayList<>();
        for (Purchase purchase : purchases) {
            preferences.add(new Preference("key_inapp_" + purchase.getSku(), "1"));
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
            // The callback runs even when the insert failed, with a null argument.
            if (callback != null) callback.accept(null);
        });
    }


    public void setLastRadio(String filterId) {
        upsertPreference(new Preference("id_last_radio", filterId));
    }

    public void setShutdownTimer(long millis) {
        // The millis are stored as decimal text, e.g. 90000 becomes "90000".
        upsertPreference(new Preference("shutdown_timer_millis", millis + ""));
    }

    /**
     * Tries an insert first and falls back to an update if it throws, so an existing key gets its
     * value replaced.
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

    /**
     * Unlike the Context constructor, passes the Application straight to Database.
     */
    public PreferenceRepository(Application application) {
        preferenceDao = Database.getDatabase(application).preferenceDao();
    }
}
