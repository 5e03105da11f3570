package app.alarm.dao;

import android.database.Cursor;

import app.alarm.model.Preference;

import java.util.concurrent.Executor;

/**
 * Computes a single Preference from a fixed query and recomputes whenever `preferences` changes.
 */
public class PreferenceLiveData4 extends b.n.c_2 {

    public final PreferenceDao3 dao;
    public b.t.f_2.c_2 observer;
    public final b.t.j query;

    public PreferenceLiveData4(PreferenceDao3 dao, Executor executor, b.t.j query)
    {
        super(executor);
        this.dao=dao;
        this.query=query;
    }

    @Override
    public Preference a() {

        Preference preference;

        // The observer is registered once, on the first computation.
        if (this.observer == null) {
            this.observer = new PreferenceObserver3(this, "preferences");
            this.dao.database.d.b(this.observer);
        }
        Cursor cursor = this.dao.database.k(this.query);

        try {
            int key = cursor.getColumnIndexOrThrow("key");
            int value = cursor.getColumnIndexOrThrow("value");
            // Only the first row is used. An empty result yields null.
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
        // The reusable query is released at finalization.
        this.query.s();
    }
}
