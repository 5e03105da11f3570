package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

/**
 * Table observer that refreshes its AlarmsPreferenceLiveData on any change to a watched table.
 */
public class AlarmsPreferenceObserver extends InvalidationTracker.Observer {

    public final AlarmsPreferenceLiveData liveData;

    public AlarmsPreferenceObserver(AlarmsPreferenceLiveData liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    /**
     * The set of changed tables is not checked, and every notification triggers a recompute.
     */
    @Override
    public void onInvalidated(Set<String> tables) { this.liveData.invalidate(); }
}
