package app.alarm.dao;

import app.alarm.model.Country;

public final class CountryDaoImpl implements CountryDao {
  public final b.t.h_2 database;

  public final b.t.c_2 insertionAdapter;

  public CountryDaoImpl(final b.t.h_2 database) {
    this.database = database;
    this.insertionAdapter = new b.t.c_2(database) {
      @Override
      public String b() {
        // nullif turns an id of 0 into NULL so the database assigns one; OR IGNORE skips rows that
        // would conflict.
        return "INSERT OR IGNORE INTO `countries`(`id`,`code`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void d(final b.v.a.f.e_2 stmt, final Object item) {
        final Country value = (Country) item;
        stmt.c.bindLong(1, value.id);
        if (value.code == null) {
          stmt.c.bindNull(2);
        } else {
          stmt.c.bindString(2, value.code);
        }
      }
    };
  }
}
