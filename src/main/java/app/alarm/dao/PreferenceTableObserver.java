/*
 * Connects Room's invalidation tracker to a PreferenceLiveData: any change reported for the
 * watched tables makes the live data invalidate, which reruns its query.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class PreferenceTableObserver extends InvalidationTracker.Observer {

    public final PreferenceLiveData liveData;

    public PreferenceTableObserver(PreferenceLiveData liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> set) {
        liveData.invalidate();
    }
}
