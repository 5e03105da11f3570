/*
 * Forwards any change to the preferences table, for which AlarmTimePreferenceLiveData registers
 * it, to that live data's invalidate, so compute runs again on the fetch executor.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class AlarmTimePreferenceObserver extends InvalidationTracker.Observer {

    public final AlarmTimePreferenceLiveData liveData;

    public AlarmTimePreferenceObserver(AlarmTimePreferenceLiveData liveData, final String tableName, final String... otherTables) {
        super(tableName, otherTables);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        liveData.invalidate();
    }
}
