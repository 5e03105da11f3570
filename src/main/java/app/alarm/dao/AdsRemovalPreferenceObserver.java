package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

/**
 * Table observer for AdsRemovalPreferenceLiveData. Any change to a watched table triggers a refresh.
 */
public class AdsRemovalPreferenceObserver extends InvalidationTracker.Observer {

    public final AdsRemovalPreferenceLiveData liveData;

    public AdsRemovalPreferenceObserver(AdsRemovalPreferenceLiveData liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables)
    {
        // The changed-table set is ignored, and every notification leads to a refresh.
        this.liveData.invalidate();
    }
}
