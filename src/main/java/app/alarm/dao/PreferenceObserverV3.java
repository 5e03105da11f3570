package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

/**
 * Forwards changes to the preferences table to its live data.
 */
public class PreferenceObserverV3 extends InvalidationTracker.Observer {

    public final PreferenceLiveDataV3 liveData;

    public PreferenceObserverV3(PreferenceLiveDataV3 liveData, final String tableName, final String... otherTables) {
        super(tableName, otherTables);
        this.liveData = liveData;
    }

    /**
     * Which tables changed does not matter; any change triggers a recompute.
     */
    @Override
    public void onInvalidated(Set<String> tables) {
        liveData.invalidate();
    }
}
