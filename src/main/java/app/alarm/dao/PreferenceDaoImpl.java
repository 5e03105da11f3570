/*
 * Stores and reads the key-value rows of the preferences table through one RoomDatabase. insert,
 * insertAll and update each run their adapter inside a transaction, and deleteInAppPreferences
 * runs a shared DELETE statement the same way. Every read starts from keyQuery. Seven getters hand
 * the pooled query to a LiveData class that reruns it on the database's query executor, while
 * getWidgetPreference reads once on the calling thread.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.alarm.model.Preference;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PreferenceDaoImpl implements PreferenceDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter insertAdapter;

    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public final SharedSQLiteStatement deleteStatement;

    public PreferenceDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw. The caller's transaction then ends
                // without setTransactionSuccessful, so nothing from that call is kept.
                return "INSERT OR ABORT INTO `preferences`(`key`,`value`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final Object object) {
                final Preference entity = (Preference) object;
                // Placeholders are 1-based, and a null field is bound as SQL NULL.
                if (entity.key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.key);
                }
                if (entity.value == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.value);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // The key fills both the SET slot and the WHERE slot, so each entity updates the
                // row stored under its own key. OR IGNORE skips a row that would break a
                // constraint instead of throwing.
                return "UPDATE OR IGNORE `preferences` SET `key` = ?,`value` = ? WHERE `key` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final Object object) {
                final Preference entity = (Preference) object;
                if (entity.key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.key);
                }
                if (entity.value == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.value);
                }
                // With a null key the WHERE clause compares with NULL, which matches no row.
                if (entity.key == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.key);
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // In LIKE each underscore matches any one character and % matches any run of
                // characters. So key_inapp_ads_removal, key_inapp_alarms and key_inapp_widget all
                // match, while quality or total_launches do not.
                final String query = "DELETE FROM preferences WHERE `key` LIKE 'key_inapp_%'";
                return query;
            }
        };
    }

    public void insert(final Preference preference) {
        // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
        // finally then commits or rolls back.
        database.beginTransaction();
        try {
            insertAdapter.insert(preference);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void insertAll(final List<Preference> preferences) {
        database.beginTransaction();
        try {
            // The whole list shares one transaction, so one failing row discards every row in it.
            insertAdapter.insert(preferences);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void update(final Preference preference) {
        database.beginTransaction();
        try {
            // The row count that handle returns is dropped, so an update that matches no row
            // passes silently.
            updateAdapter.handle(preference);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteInAppPreferences() {
        // The statement is acquired before the transaction and released after endTransaction, so
        // the shared statement goes back to its pool even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }

    /**
     * The query for the preference row with the given key.
     */
    public static RoomSQLiteQuery keyQuery(final String key) {
        // Taken from Room's shared query pool with one argument slot. The holder must release it,
        // as getWidgetPreference does in finally and classes such as AlarmsPreferenceLiveData do
        // in finalize.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = ?", 1);
        query.bindString(1, key);
        return query;
    }

    public LiveData<Preference> getQualityPreference() {
        // Nothing is cached: each call builds a new LiveData with its own pooled query.
        return new PreferenceLiveData(this, database.getQueryExecutor(), keyQuery("quality")).getLiveData();
    }

    public LiveData<Preference> getAdsRemovalPreference() {
        return new PreferenceSingleLiveData(this, database.getQueryExecutor(), keyQuery("key_inapp_ads_removal")).getLiveData();
    }

    public LiveData<Preference> getAlarmsPreference() {
        return new AlarmsPreferenceLiveData(this, database.getQueryExecutor(), keyQuery("key_inapp_alarms")).getLiveData();
    }

    public LiveData<Preference> getAutoplayPreference() {
        return new PreferenceEntryLiveData(this, database.getQueryExecutor(), keyQuery("is_autoplay_enabled")).getLiveData();
    }

    public LiveData<Preference> getWifiOnlyPreference() {
        return new WifiOnlyPreferenceLiveData(this, database.getQueryExecutor(), keyQuery("is_wifi_only_enabled")).getLiveData();
    }

    public LiveData<Preference> getTotalLaunchesPreference() {
        return new TotalLaunchesPreferenceLiveData(this, database.getQueryExecutor(), keyQuery("total_launches")).getLiveData();
    }

    public LiveData<Preference> getLastLaunchPreference() {
        return new LastLaunchPreferenceLiveData(this, database.getQueryExecutor(), keyQuery("last_launch")).getLiveData();
    }

    /**
     * Reads on the calling thread, so it must not run on the main thread.
     */
    public Preference getWidgetPreference() {
        final RoomSQLiteQuery query = keyQuery("key_inapp_widget");
        final Cursor cursor = database.query(query);
        try {
            // A missing row returns null, and finally still closes the cursor and releases the
            // query.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Preference(cursor.getString(cursor.getColumnIndexOrThrow("key")), cursor.getString(cursor.getColumnIndexOrThrow("value")));
        } finally {
            cursor.close();
            query.release();
        }
    }
}
