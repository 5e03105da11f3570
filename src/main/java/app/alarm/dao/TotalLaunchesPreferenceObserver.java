/*
 * Invalidates its TotalLaunchesPreferenceLiveData whenever the preferences table, the one it is
 * registered for, changes, so the live data runs compute again on its executor.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class TotalLaunchesPreferenceObserver extends InvalidationTracker.Observer {

    public final TotalLaunchesPreferenceLiveData liveData;

    public TotalLaunchesPreferenceObserver(TotalLaunchesPreferenceLiveData liveData, final String tableName, final String... otherTables) {
        super(tableName, otherTables);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        liveData.invalidate();
    }
}
