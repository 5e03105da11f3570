/*
 * Inserts lists of Country rows through a Room insertion adapter, with each whole batch written in
 * one transaction.
 */
package app.alarm.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.alarm.model.Country;

import java.util.List;

public final class CountryDaoImpl implements CountryDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter insertionAdapter;

  public CountryDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      public String createQuery() {
        // nullif stores NULL in place of a bound id of 0. OR IGNORE skips a row that breaks a
        // constraint rather than failing the statement.
        return "INSERT OR IGNORE INTO `countries`(`id`,`code`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Object item) {
        final Country value = (Country) item;
        stmt.bindLong(1, value.id);
        // A null code is bound as SQL NULL, since bindString does not accept null.
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
      }
    };
  }

  @Override
  public void insert(List<Country> countries) {
    // Wrapping the batch in one transaction makes the inserts commit together; if one throws, none
    // are kept.
    database.beginTransaction();
    try {
      insertionAdapter.insert(countries);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
