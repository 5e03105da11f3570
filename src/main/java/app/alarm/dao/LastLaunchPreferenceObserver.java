package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

/**
 * Table observer that tells its LastLaunchPreferenceLiveData to refresh when a watched table changes.
 */
public class LastLaunchPreferenceObserver extends InvalidationTracker.Observer {

    /**
     * The live data invalidated on each change notification.
     */
    public final LastLaunchPreferenceLiveData liveData;

    /**
     * tableName is required, and otherTables may be empty, as when only "preferences" is passed.
     */
    public LastLaunchPreferenceObserver(LastLaunchPreferenceLiveData liveData, String tableName, String... otherTables)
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
