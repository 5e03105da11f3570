/*
 * Bridges Room's invalidation tracker to an AlarmDetailsLiveData: when any watched table changes,
 * onInvalidated calls the live data's invalidate so its value is computed again.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class AlarmDetailsObserver extends InvalidationTracker.Observer {

    public final AlarmDetailsLiveData liveData;

    public AlarmDetailsObserver(AlarmDetailsLiveData liveData, final String tableName, final String... otherTables) {
        super(tableName, otherTables);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        liveData.invalidate();
    }
}
