/*
 * Loads at most one Preference row from the query it is given, and loads it again whenever Room
 * reports a change to the preferences table. The first compute registers a PreferenceObserver, and
 * every compute then turns the cursor's first row into a key/value Preference.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;

import app.alarm.model.Preference;

import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Executor;

public class PreferenceEntryLiveData extends ComputableLiveData {
    public final RoomSQLiteQuery query;
    public InvalidationTracker.Observer observer;
    public final PreferenceDaoImpl database;

    public PreferenceEntryLiveData(final PreferenceDaoImpl __db, Executor __executor, RoomSQLiteQuery __query) {
        super(__executor);
        database = __db;
        query = __query;
    }

    @Override
    public Object compute() {
        // The observer is created once and kept in this field. The tracker registration is weak,
        // so this reference keeps the observer reachable for as long as the LiveData is.
        if (observer == null) {
            observer = new PreferenceObserver(this, "preferences");
            database.database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.database.query(query);
        try {
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            final Preference _result;
            // Only the first row is mapped. An empty result yields null rather than an exception.
            if(_cursor.moveToFirst()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _result = new Preference(_tmpKey, _tmpValue);
            }
            else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs even when a column lookup throws, so the cursor is never left open.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        query.release();
    }
}
