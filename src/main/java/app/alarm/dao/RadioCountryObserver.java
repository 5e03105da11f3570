/*
 * Reruns its RadioCountryLiveData when the radios or countries table changes by calling
 * invalidate. It does not look at which table changed.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class RadioCountryObserver extends InvalidationTracker.Observer {

    public final RadioCountryLiveData liveData;

    public RadioCountryObserver(RadioCountryLiveData liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables)
    {
        this.liveData.invalidate();
    }
}
