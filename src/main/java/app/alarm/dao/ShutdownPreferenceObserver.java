/*
 * Reacts to changes in the preferences table, for which ShutdownPreferenceLiveData registers it,
 * by calling that live data's invalidate so its value is computed again.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class ShutdownPreferenceObserver extends InvalidationTracker.Observer {

    public final ShutdownPreferenceLiveData liveData;

    public ShutdownPreferenceObserver(ShutdownPreferenceLiveData liveData, final String tableName, final String... otherTables) {
        super(tableName, otherTables);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        liveData.invalidate();
    }
}
