package app.alarm.dao;

import java.util.Set;

/**
 * Triggers a recompute of the country list on any change to the countries table.
 */
public class CountryObserver extends b.t.f_2.c_2 {

  public final CountryListLiveData liveData;

  public CountryObserver(CountryListLiveData liveData, final String tableName,
      final String... otherTables) {
    super(tableName, otherTables);
    this.liveData = liveData;
  }

  @Override
  public void b(Set<String> tables) {
    liveData.b();
  }
}
