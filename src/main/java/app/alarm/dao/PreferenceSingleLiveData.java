/*
 * Exposes a single Preference row as observable data that is refreshed whenever the preferences
 * table is written. On first use, compute registers a PreferenceSingleObserver. Each run then
 * queries, reads at most one row and closes the cursor.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import app.alarm.model.Preference;

import java.util.concurrent.Executor;

public class PreferenceSingleLiveData extends ComputableLiveData {

    public final PreferenceDaoImpl dao;
    /**
     * This is created lazily and kept here as a strong reference, because the tracker registers it
     * weakly.
     */
    public InvalidationTracker.Observer observer;
    public final RoomSQLiteQuery query;

    public PreferenceSingleLiveData(PreferenceDaoImpl dao, Executor executor, RoomSQLiteQuery query)
    {
        super(executor);
        this.dao=dao;
        this.query=query;
    }

    @Override
    public Preference compute() {

        Preference preference;

        if (this.observer == null) {
            this.observer = new PreferenceSingleObserver(this, "preferences");
            this.dao.database.getInvalidationTracker().addWeakObserver(this.observer);
        }
        Cursor cursor = this.dao.database.query(this.query);

        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the query result has no key
            // or value column.
            int key = cursor.getColumnIndexOrThrow("key");
            int value = cursor.getColumnIndexOrThrow("value");
            // When moveToFirst fails on an empty cursor, the result is null instead of a
            // Preference.
            if (cursor.moveToFirst()) {
                preference = new Preference(
                        cursor.getString(key),
                        cursor.getString(value)
                );
            } else {
                preference = null;
            }
        } finally {
            cursor.close();
        }

        return preference;
    }

    @Override
    public void finalize() {
        this.query.release();
    }
}
