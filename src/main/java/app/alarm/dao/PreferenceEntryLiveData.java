package app.alarm.dao;

import android.database.Cursor;

import app.alarm.model.Preference;

import b.n.c_2;
import b.t.f_2;
import b.t.j;

import java.util.concurrent.Executor;

/**
 * Yields the first row of its query as a Preference, or null when there are no rows; reruns when
 * the preferences table changes.
 */
public class PreferenceEntryLiveData extends c_2 {
    public final j query;
    public f_2.c_2 observer;
    public final PreferenceDao3 database;

    public PreferenceEntryLiveData(final PreferenceDao3 __db, Executor __executor, j __query) {
        super(__executor);
        database = __db;
        query = __query;
    }

    @Override
    public Object a() {
        // Created and registered only on the first computation.
        if (observer == null) {
            observer = new PreferenceObserver(this, "preferences");
            database.database.d.b(observer);
        }
        final Cursor _cursor = database.database.k(query);
        try {
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            final Preference _result;
            // Only the first row counts; extra rows are skipped.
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
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        query.s();
    }
}
