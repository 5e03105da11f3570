/*
 * Relays every change to the preferences table to its PreferenceSingleLiveData by calling
 * invalidate, which makes it compute again. The set of changed tables is not inspected.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class PreferenceSingleObserver extends InvalidationTracker.Observer {

    public final PreferenceSingleLiveData liveData;

    public PreferenceSingleObserver(PreferenceSingleLiveData liveData, String tableName, String... otherTables)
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
