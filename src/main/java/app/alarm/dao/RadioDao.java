package app.alarm.dao;

import android.database.Cursor;

import app.alarm.model.Radio;

import java.util.List;

/**
 * Data access for the `radios` table. Each write runs inside its own transaction, and the adapters
 * bind columns in the same order as their SQL.
 */
public final class RadioDao implements RadioAccess {

    public final b.t.h_2 database;
    public final b.t.c_2 insertionAdapter;
    public final b.t.b_2 deletionAdapter;
    public final b.t.b_2 updateAdapter;

    public RadioDao(b.t.h_2 database)
    {
        this.database=database;
        // Binds a Radio to the INSERT statement. Positions 1 to 12 must match the column list in
        // b(). Null strings and a null idCountry are bound as SQL NULL. Booleans are stored as 1
        // or 0.
        this.insertionAdapter = new b.t.c_2(database) {
            @Override
            public void d(b.v.a.f.e_2 statement, Object item) {
                Radio radio = (Radio) item;
                // An id of 0 becomes NULL through nullif(?, 0), so the row gets a new generated
                // id. Any other id is inserted as given.
                statement.c.bindLong(1, radio.id);
                Long idCountry = radio.idCountry;
                if (idCountry == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindLong(2, idCountry);
                }
                if (radio.name == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, radio.name);
                }
                if (radio.getFilterString() == null) {
                    statement.c.bindNull(4);
                } else {
                    statement.c.bindString(4, radio.getFilterString());
                }
                if (radio.urlLq == null) {
                    statement.c.bindNull(5);
                } else {
                    statement.c.bindString(5, radio.urlLq);
                }
                if (radio.urlHq == null) {
                    statement.c.bindNull(6);
                } else {
                    statement.c.bindString(6, radio.urlHq);
                }
                if (radio.website == null) {
                    statement.c.bindNull(7);
                } else {
                    statement.c.bindString(7, radio.website);
                }
                statement.c.bindLong(8, radio.isFavourite ? 1 : 0);
                statement.c.bindLong(9, radio.isRecommended ? 1 : 0);
                statement.c.bindLong(10, radio.recommendedPosition);
                statement.c.bindLong(11, radio.isOwn ? 1 : 0);
                statement.c.bindLong(12, radio.favouriteOrder);
            }

            @Override
            public String b() {
                // With OR IGNORE, a row that breaks a constraint, such as a duplicate id, is
                // skipped silently and does not raise an error.
                return "INSERT OR IGNORE INTO `radios`(`id`,`idCountry`,`name`,`filterString`,`urlLq`,`urlHq`,`website`,`isFavourite`,`isRecommended`,`recommendedPosition`,`isOwn`,`favouriteOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Deletion matches on id alone, so the other fields of the passed Radio are ignored.
        this.deletionAdapter = new b.t.b_2(database) {
            @Override
            public void d(b.v.a.f.e_2 statement, Object item) {
                statement.c.bindLong(1, ((Radio) item).id);
            }

            @Override
            public String b() {
                return "DELETE FROM `radios` WHERE `id` = ?";
            }
        };
        // Binds all twelve columns to SET, then binds the id a thirteenth time for WHERE. Changing
        // the column list means renumbering both.
        this.updateAdapter = new b.t.b_2(database) {
            @Override
            public void d(b.v.a.f.e_2 statement, Object item) {
                Radio radio = (Radio) item;
                statement.c.bindLong(1, radio.id);
                Long idCountry = radio.idCountry;
                if (idCountry == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindLong(2, idCountry);
                }
                if (radio.name == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, radio.name);
                }
                if (radio.getFilterString() == null) {
                    statement.c.bindNull(4);
                } else {
                    statement.c.bindString(4, radio.getFilterString());
                }
                if (radio.urlLq == null) {
                    statement.c.bindNull(5);
                } else {
                    statement.c.bindString(5, radio.urlLq);
                }
                if (radio.urlHq == null) {
                    statement.c.bindNull(6);
                } else {
                    statement.c.bindString(6, radio.urlHq);
                }
                if (radio.website == null) {
                    statement.c.bindNull(7);
                } else {
                    statement.c.bindString(7, radio.website);
                }
                statement.c.bindLong(8, radio.isFavourite ? 1 : 0);
                statement.c.bindLong(9, radio.isRecommended ? 1 : 0);
                statement.c.bindLong(10, radio.recommendedPosition);
                statement.c.bindLong(11, radio.isOwn ? 1 : 0);
                statement.c.bindLong(12, radio.favouriteOrder);
                // id again for the WHERE clause
                statement.c.bindLong(13, radio.id);
            }

            @Override
            public String b() {
                // UPDATE OR IGNORE skips a row whose update would break a constraint. No exception
                // is thrown, and the row keeps its old values.
                return "UPDATE OR IGNORE `radios` SET `id` = ?,`idCountry` = ?,`name` = ?,`filterString` = ?,`urlLq` = ?,`urlHq` = ?,`website` = ?,`isFavourite` = ?,`isRecommended` = ?,`recommendedPosition` = ?,`isOwn` = ?,`favouriteOrder` = ? WHERE `id` = ?";
            }
        };
    }

    public void deleteRadio(Radio radio) {
        // The commit marker l() is reached only when the adapter call returns normally. On an
        // exception, g() ends the transaction without it.
        this.database.c();
        try {
            this.deletionAdapter.e(radio);
            this.database.l();
        } finally {
            this.database.g();
        }
    }

    /**
     * Returns the first row matching both country and name, or null when none matches. A null name
     * is bound as NULL, and `name=NULL` is never true in SQL, so that call always returns null.
     */
    public Radio findRadio(long idCountry, String name) {
        b.t.j query = b.t.j.k("SELECT * FROM radios WHERE idCountry=? AND name=?", 2);
        query.l(1, idCountry);
        if (name == null) {
            query.p(2);
        } else {
            query.q(2, name);
        }
        Cursor cursor = this.database.k(query);

        Radio radio;

        try {
            // Column indexes are resolved before moving the cursor. A missing column throws even
            // when the result is empty.
            int id = cursor.getColumnIndexOrThrow("id");
            int idCountryIndex = cursor.getColumnIndexOrThrow("idCountry");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int filterString = cursor.getColumnIndexOrThrow("filterString");
            int urlLq = cursor.getColumnIndexOrThrow("urlLq");
            int urlHq = cursor.getColumnIndexOrThrow("urlHq");
            int website = cursor.getColumnIndexOrThrow("website");
            int isFavourite = cursor.getColumnIndexOrThrow("isFavourite");
            int isRecommended = cursor.getColumnIndexOrThrow("isRecommended");
            int recommendedPosition = cursor.getColumnIndexOrThrow("recommendedPosition");
            int isOwn = cursor.getColumnIndexOrThrow("isOwn");
            int favouriteOrder = cursor.getColumnIndexOrThrow("favouriteOrder");
            radio = null;
            if (cursor.moveToFirst()) {
                radio=new Radio(
                        cursor.getLong(id),
                        cursor.isNull(idCountryIndex) ? null: cursor.getLong(idCountryIndex),
                        cursor.getString(nameIndex),
                        cursor.getString(urlLq),
                        cursor.getString(urlHq),
                        cursor.getString(website),
                        cursor.getInt(isFavourite) != 0,
                        cursor.getInt(isRecommended) != 0,
                        cursor.getInt(recommendedPosition),
                        cursor.getInt(isOwn) != 0,
                        cursor.getInt(favouriteOrder)
                );
                // filterString is not a constructor argument, so it is copied from the cursor
                // after construction.
                radio.filterString = cursor.getString(filterString);
            }
        } finally {
            cursor.close();
            // Releases the query's bound arguments once the cursor is closed.
            query.s();
        }
        return radio;
    }

    public void insertRadios(List<Radio> radios) {
        this.database.c();
        try {
            this.insertionAdapter.e(radios);
            this.database.l();
        } finally {
            this.database.g();
        }
    }

    public void updateRadio(Radio radio) {
        this.database.c();
        try {
            this.updateAdapter.e(radio);
            this.database.l();
        } finally {
            this.database.g();
        }
    }
}
