/*
 * Declares preference storage: single and batch inserts, update, removal of in-app preferences,
 * and reads by key. Seven getters return LiveData that can be observed for changes, while
 * getWidgetPreference returns a Preference directly as a one-off read.
 */
package app.alarm.dao;

import androidx.lifecycle.LiveData;

import app.alarm.model.Preference;

import java.util.List;

/**
 * DAO contract for preferences; PreferenceDaoImpl implements it. Each getter watches one key.
 */
public interface PreferenceDao {
    void insert(Preference preference);

    void insertAll(List<Preference> preferences);

    void update(Preference preference);

    void deleteInAppPreferences();

    LiveData<Preference> getQualityPreference();

    LiveData<Preference> getAdsRemovalPreference();

    LiveData<Preference> getAlarmsPreference();

    LiveData<Preference> getAutoplayPreference();

    LiveData<Preference> getWifiOnlyPreference();

    LiveData<Preference> getTotalLaunchesPreference();

    LiveData<Preference> getLastLaunchPreference();

    Preference getWidgetPreference();
}
