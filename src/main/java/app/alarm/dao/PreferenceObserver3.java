package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

/**
 * Table observer that tells its PreferenceLiveData4 to refresh when a watched table changes.
 */
public class PreferenceObserver3 extends InvalidationTracker.Observer {

    public final PreferenceLiveData4 liveData;

    public PreferenceObserver3(PreferenceLiveData4 liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables)
    {
        // Refreshes for any change, whichever tables are listed.
        this.liveData.invalidate();
    }
}
