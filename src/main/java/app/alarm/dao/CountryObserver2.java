package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

/**
 * Table observer that refreshes its PreferenceLiveData5 on any change to a watched table.
 */
public class CountryObserver2 extends InvalidationTracker.Observer {

    public final PreferenceLiveData5 liveData;

    public CountryObserver2(PreferenceLiveData5 liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) { this.liveData.invalidate(); }
}
