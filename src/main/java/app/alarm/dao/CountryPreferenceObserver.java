package app.alarm.dao;

import java.util.Set;

/**
 * Forwards changes to countries or preferences to the single-country live data.
 */
public class CountryPreferenceObserver extends b.t.f_2.c_2 {

  public final CountryLiveData liveData;

  public CountryPreferenceObserver(CountryLiveData liveData, final String tableName,
      final String... otherTables) {
    super(tableName, otherTables);
    this.liveData = liveData;
  }

  @Override
  public void b(Set<String> tables) {
    liveData.b();
  }
}
