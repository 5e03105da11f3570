/*
 * Forwards invalidation from Room's tracker to a WifiOnlyPreferenceLiveData. Whenever a watched
 * table changes, its invalidate is called, whatever the reported set of table names holds.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class WifiOnlyPreferenceObserver extends InvalidationTracker.Observer {

    public final WifiOnlyPreferenceLiveData liveData;

    public WifiOnlyPreferenceObserver(WifiOnlyPreferenceLiveData liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> set) {
        liveData.invalidate();
    }


}
