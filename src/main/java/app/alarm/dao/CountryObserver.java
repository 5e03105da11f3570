/*
 * Calls invalidate on its CountryListLiveData whenever a table it was registered for changes, so
 * the list is loaded again.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class CountryObserver extends InvalidationTracker.Observer {

  public final CountryListLiveData liveData;

  public CountryObserver(CountryListLiveData liveData, final String tableName,
      final String... otherTables) {
    super(tableName, otherTables);
    this.liveData = liveData;
  }

  @Override
  public void onInvalidated(Set<String> tables) {
    liveData.invalidate();
  }
}
