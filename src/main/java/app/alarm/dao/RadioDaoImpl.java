/*
 * Room data access for the `radios` table. The constructor builds three statement adapters on the
 * shared RoomDatabase, which bind a Radio's fields by position into INSERT, DELETE and UPDATE
 * statements. The write methods run those adapters inside a transaction. findRadio runs a one-shot
 * query and maps the first row back into a Radio. getRadios and getLastRadio join `preferences`
 * under the key "id_last_radio" and hand their queries, with this DAO and the database's query
 * executor, to live-data wrappers.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.lifecycle.LiveData;

import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;

import java.util.List;

public final class RadioDaoImpl implements RadioDao {

    /**
     * The three adapters below are created once, on this database, and reused for every call.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;
    public final EntityDeletionOrUpdateAdapter deletionAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public RadioDaoImpl(RoomDatabase database)
    {
        this.database=database;
        // Binds a Radio to the INSERT statement. Positions 1 to 12 must match the column list in
        // createQuery(). Null strings and a null idCountry are bound as SQL NULL. Booleans are stored as 1
        // or 0.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            // Positions 1 to 12 are bound in the same order and with the same null and boolean
            // rules as in the update adapter, so a column added to one list must be added to both.
            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                Radio radio = (Radio) item;
                statement.bindLong(1, radio.id);
                Long idCountry = radio.idCountry;
                if (idCountry == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, idCountry);
                }
                if (radio.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, radio.name);
                }
                if (radio.getFilterString() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, radio.getFilterString());
                }
                if (radio.urlLq == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, radio.urlLq);
                }
                if (radio.urlHq == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, radio.urlHq);
                }
                if (radio.website == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, radio.website);
                }
                statement.bindLong(8, radio.isFavourite ? 1 : 0);
                statement.bindLong(9, radio.isRecommended ? 1 : 0);
                statement.bindLong(10, radio.recommendedPosition);
                statement.bindLong(11, radio.isOwn ? 1 : 0);
                statement.bindLong(12, radio.favouriteOrder);
            }

            @Override
            public String createQuery() {
                // OR IGNORE makes a conflicting row a silent no-op instead of an exception.
                // nullif(?, 0) sends an id of 0 as NULL; for an INTEGER PRIMARY KEY column SQLite
                // then picks the id itself, so a Radio built with id 0 does not claim the literal
                // id 0.
                return "INSERT OR IGNORE INTO `radios`(`id`,`idCountry`,`name`,`filterString`,`urlLq`,`urlHq`,`website`,`isFavourite`,`isRecommended`,`recommendedPosition`,`isOwn`,`favouriteOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                // Only the id is bound, so the other fields of the passed Radio play no part; a
                // radio whose id matches no row deletes nothing and raises no error.
                statement.bindLong(1, ((Radio) item).id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `radios` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                Radio radio = (Radio) item;
                statement.bindLong(1, radio.id);
                Long idCountry = radio.idCountry;
                if (idCountry == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, idCountry);
                }
                if (radio.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, radio.name);
                }
                if (radio.getFilterString() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, radio.getFilterString());
                }
                if (radio.urlLq == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, radio.urlLq);
                }
                if (radio.urlHq == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, radio.urlHq);
                }
                if (radio.website == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, radio.website);
                }
                statement.bindLong(8, radio.isFavourite ? 1 : 0);
                statement.bindLong(9, radio.isRecommended ? 1 : 0);
                statement.bindLong(10, radio.recommendedPosition);
                statement.bindLong(11, radio.isOwn ? 1 : 0);
                statement.bindLong(12, radio.favouriteOrder);
                // id again for the WHERE clause
                statement.bindLong(13, radio.id);
            }

            @Override
            public String createQuery() {
                // SET `id` and WHERE `id` both get radio.id, so an update never moves a row to
                // another id. OR IGNORE leaves the row unchanged, without an exception, when the
                // new values break a constraint.
                return "UPDATE OR IGNORE `radios` SET `id` = ?,`idCountry` = ?,`name` = ?,`filterString` = ?,`urlLq` = ?,`urlHq` = ?,`website` = ?,`isFavourite` = ?,`isRecommended` = ?,`recommendedPosition` = ?,`isOwn` = ?,`favouriteOrder` = ? WHERE `id` = ?";
            }
        };
    }

    public void deleteRadio(Radio radio) {
        // The commit marker setTransactionSuccessful() is reached only when the adapter call returns normally. On an
        // exception, endTransaction() ends the transaction without it.
        this.database.beginTransaction();
        try {
            // handle binds and runs the DELETE for this one radio before the commit marker is set.
            this.deletionAdapter.handle(radio);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the first row matching both keys, or null when there is none. A null name is bound
     * as SQL NULL, and `name = NULL` is never true, so findRadio(5, null) always returns null.
     */
    public Radio findRadio(long idCountry, String name) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM radios WHERE idCountry=? AND name=?", 2);
        query.bindLong(1, idCountry);
        if (name == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, name);
        }
        // The query runs synchronously on the calling thread.
        Cursor cursor = this.database.query(query);

        Radio radio;

        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter. A
            // missing column throws IllegalArgumentException, and the finally block still closes
            // the cursor.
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
                // idCountry is checked with isNull first because getLong cannot return null.
                // Booleans are read back as value != 0, the inverse of the 1/0 the adapters bind.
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
                // filterString is not a constructor argument, so it is set on the built object.
                radio.filterString = cursor.getString(filterString);
            }
        } finally {
            // The cursor is closed before the query is released; a released RoomSQLiteQuery goes
            // back to Room's pool and must not be used again.
            cursor.close();
            query.release();
        }
        return radio;
    }

    public void insertRadios(List<Radio> radios) {
        // The whole list shares one transaction: if any insert throws, none of the list is
        // committed. Rows skipped by OR IGNORE do not throw, so they do not roll the others back.
        // An empty list commits an empty transaction.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(radios);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void updateRadio(Radio radio) {
        // Same commit pattern as deleteRadio: the update is kept only if handle returns normally.
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(radio);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The favourites with their countries, in favourite order, together with the last played
     * radio even when it is not a favourite.
     */
    public LiveData<List<RadioCountry>> getRadios() {
        // The first LEFT JOIN matches a preference row only for the radio whose id is the stored
        // last-radio value, so p.value is non-null only on that one row. With favourites 3 and 7
        // and last radio 9 (not a favourite), the result is 3, 7 and 9, sorted by favouriteOrder.
        // The countries LEFT JOIN keeps radios without a country, with c_id NULL. The aliases c_id
        // and c_code keep the country columns apart from r.id.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.*, c.id AS c_id, c.code AS c_code FROM radios r LEFT JOIN preferences p ON r.id=p.value AND p.`key`=? LEFT JOIN countries c ON r.idCountry=c.id WHERE r.isFavourite = 1 OR p.value IS NOT NULL ORDER BY favouriteOrder ASC", 1);
        query.bindString(1, "id_last_radio");
        // This method does not release the query; it is passed on to the wrapper together with the
        // DAO and the executor.
        return new RadioPreferenceCountryLiveData(this, database.getQueryExecutor(), query).getLiveData();
    }

    /**
     * The radio stored under the 'id_last_radio' preference, or null when there is none.
     */
    public LiveData<Radio> getLastRadio() {
        // An inner JOIN is used here, so with no "id_last_radio" preference, or one naming no
        // existing radio, the query yields no row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN preferences p ON r.id=p.value AND p.`key`=?", 1);
        query.bindString(1, "id_last_radio");
        return new RadioPreferenceLiveData(this, database.getQueryExecutor(), query).getLiveData();
    }
}
