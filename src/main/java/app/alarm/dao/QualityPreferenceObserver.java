package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

/**
 * Forwards any change to the watched tables to its live data.
 */
public class QualityPreferenceObserver extends InvalidationTracker.Observer {

    public final QualityPreferenceLiveData liveData;

    public QualityPreferenceObserver(QualityPreferenceLiveData liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> set) {
        // The changed table names are ignored; any change triggers a reload.
        liveData.invalidate();
    }
}
