/*
 * When the radios or countries table changes, calls invalidate on its RadioCountryListLiveData so
 * the list is recomputed. The changed-table set is ignored.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class RadioCountryListObserver extends InvalidationTracker.Observer {

    public final RadioCountryListLiveData liveData;

    public RadioCountryListObserver(RadioCountryListLiveData liveData, String tableName, String... otherTables)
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
