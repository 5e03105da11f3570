/*
 * Turns the preferences row selected by its bound query into LiveData that is recomputed on the
 * executor whenever the preferences table changes. The first compute call registers a
 * PreferencesObserver whose onInvalidated calls invalidate here. Each run returns the first row as
 * a Preference, or null when no row matches, and closes the cursor in every case.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;

import app.alarm.model.Preference;

import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Executor;

public class TimerMinutesPreferenceLiveData extends ComputableLiveData {
    public final PreferenceDaoImpl dao;
    public final RoomSQLiteQuery query;
    /**
     * Needed because addWeakObserver holds the observer weakly; this reference keeps it registered
     * for the lifetime of this LiveData.
     */
    public InvalidationTracker.Observer observer;

    public TimerMinutesPreferenceLiveData(PreferenceDaoImpl dao, Executor executor, RoomSQLiteQuery query) {
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object compute() {
        // registered once so the query runs again when the table changes
        if (this.observer == null) {
            this.observer = new PreferencesObserver(this, "preferences");
            dao.database.getInvalidationTracker().addWeakObserver(this.observer);
        }
        Preference _result = null;
        final Cursor _cursor = dao.database.query(query);
        try {
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            if (_cursor.moveToFirst()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _result = new Preference(_tmpKey,_tmpValue);
            }
        } finally {
            _cursor.close();

        }
        return _result;
    }

    @Override
    public void finalize() {
        query.release();
    }
}
