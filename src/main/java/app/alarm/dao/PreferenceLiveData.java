package app.alarm.dao;

import android.database.Cursor;

import app.alarm.model.Preference;

import b.t.f_2;
import b.t.j;

import java.util.concurrent.Executor;

/**
 * Live data holding the first row of a preferences query, or null when there is no row.
 */
public class PreferenceLiveData extends b.n.c_2 {

    public final PreferenceDao3 database;
    public final j query;
    public f_2.c_2 observer;

    public PreferenceLiveData(PreferenceDao3 database, Executor fetchExecutor, j query) {
        super(fetchExecutor);
        this.database = database;
        this.query = query;
    }

    @Override
    public Object a() {
        // The observer is registered lazily on the first load, and only once, so later loads do
        // not add duplicates.
        if (observer == null) {
            observer = new PreferenceTableObserver(this, "preferences");
            database.database.d.b(observer);
        }

        String key;
        String value;
        Preference result = null;

        Cursor cursor = database.database.k(query);
        try {
            final int colKey = cursor.getColumnIndexOrThrow("key");
            final int colValue = cursor.getColumnIndexOrThrow("value");

            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToFirst()) {
                key = cursor.getString(colKey);
                value = cursor.getString(colValue);
                result = new Preference(key, value);
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            cursor.close();
        }

        return result;
    }

    @Override
    public void finalize() {
        // Releases the query when this object is finalized.
        query.s();
    }
}
