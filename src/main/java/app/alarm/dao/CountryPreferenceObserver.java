/*
 * Calls invalidate on its CountryLiveData when either registered table, countries or preferences,
 * changes, so the single country is reloaded.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class CountryPreferenceObserver extends InvalidationTracker.Observer {

  public final CountryLiveData liveData;

  public CountryPreferenceObserver(CountryLiveData liveData, final String tableName,
      final String... otherTables) {
    super(tableName, otherTables);
    this.liveData = liveData;
  }

  @Override
  public void onInvalidated(Set<String> tables) {
    liveData.invalidate();
  }
}
