package app.alarm.dao;

import app.alarm.model.Preference;

import b.t.b_2;
import b.t.c_2;
import b.t.h_2;
import b.t.k;
import b.v.a.f.e_2;

import java.util.List;

/**
 * Writes to the preferences table, keyed by key, each call run inside its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PreferenceDao3 implements PreferenceDao {
    public final h_2 database;

    public final c_2 insertAdapter;

    public final b_2 updateAdapter;

    public final k deleteStatement;

    public PreferenceDao3(final h_2 database) {
        this.database = database;
        this.insertAdapter = new c_2(database) {
            @Override
            public String b() {
                // OR ABORT makes an insert with an existing key fail instead of replacing the row.
                return "INSERT OR ABORT INTO `preferences`(`key`,`value`) VALUES (?,?)";
            }

            @Override
            public void d(final e_2 statement,
                          final Object object) {
                final Preference entity = (Preference) object;
                if (entity.key == null) {
                    // A null key or value is bound as SQL NULL rather than throwing.
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, entity.key);
                }
                if (entity.value == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, entity.value);
                }
            }
        };
        this.updateAdapter = new b_2(database) {
            @Override
            public String b() {
                // OR IGNORE means an update that would hit a constraint is skipped without an
                // error.
                return "UPDATE OR IGNORE `preferences` SET `key` = ?,`value` = ? WHERE `key` = ?";
            }

            @Override
            public void d(final e_2 statement,
                          final Object object) {
                final Preference entity = (Preference) object;
                if (entity.key == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, entity.key);
                }
                if (entity.value == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, entity.value);
                }
                // The third parameter is the WHERE key, so the row is found by the same key it is
                // written with; a null key matches no row.
                if (entity.key == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, entity.key);
                }
            }
        };
        this.deleteStatement = new k(database) {
            @Override
            public String b() {
                // Removes every preference whose key starts with key_inapp_; in LIKE, the
                // underscore matches any single character.
                final String query = "DELETE FROM preferences WHERE `key` LIKE 'key_inapp_%'";
                return query;
            }
        };
    }

    public void insert(final Preference preference) {
        // The write is marked successful only if it does not throw; the finally block ends the
        // transaction either way, so a failure rolls it back.
        database.c();
        try {
            insertAdapter.f(preference);
            database.l();
        } finally {
            database.g();
        }
    }

    public void insertAll(final List<Preference> preferences) {
        database.c();
        try {
            // All rows go in one transaction, so one failed insert rolls back the whole list.
            insertAdapter.e(preferences);
            database.l();
        } finally {
            database.g();
        }
    }

    public void update(final Preference preference) {
        database.c();
        try {
            updateAdapter.e(preference);
            database.l();
        } finally {
            database.g();
        }
    }

    public void deleteInAppPreferences() {
        // The statement is acquired before the transaction and released in finally so it can be
        // reused.
        final e_2 _stmt = deleteStatement.a();
        database.c();
        try {
            _stmt.h();
            database.l();
        } finally {
            database.g();
            deleteStatement.c(_stmt);
        }
    }
}
