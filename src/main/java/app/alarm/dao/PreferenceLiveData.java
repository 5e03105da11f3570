/*
 * Recomputes a single preference row on demand. compute runs the held query on the executor given
 * to the superclass and turns the first row into a Preference. An observer on the preferences
 * table calls invalidate, so the next computation reruns the query.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;

import app.alarm.model.Preference;

import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Executor;

public class PreferenceLiveData extends ComputableLiveData {

    public final PreferenceDaoImpl database;
    public final RoomSQLiteQuery query;
    public InvalidationTracker.Observer observer;

    public PreferenceLiveData(PreferenceDaoImpl database, Executor fetchExecutor, RoomSQLiteQuery query) {
        super(fetchExecutor);
        this.database = database;
        this.query = query;
    }

    @Override
    public Object compute() {
        // Registered on the first compute only. The tracker holds the observer weakly, so this
        // field keeps it alive for as long as this object lives.
        if (observer == null) {
            observer = new PreferenceTableObserver(this, "preferences");
            database.database.getInvalidationTracker().addWeakObserver(observer);
        }

        String key;
        String value;
        Preference result = null;

        Cursor cursor = database.database.query(query);
        try {
            final int colKey = cursor.getColumnIndexOrThrow("key");
            final int colValue = cursor.getColumnIndexOrThrow("value");

            // Only the first row is read; an empty result yields null.
            if (cursor.moveToFirst()) {
                key = cursor.getString(colKey);
                value = cursor.getString(colValue);
                result = new Preference(key, value);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public void finalize() {
        query.release();
    }
}
