/*
 * Calls invalidate on its RadioPreferenceCountryLiveData whenever the radios, preferences or
 * countries table changes, which causes the pair list to be computed again. The changed tables are
 * not examined.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;
import java.util.Set;

public class RadioPreferenceCountryObserver extends InvalidationTracker.Observer {

    public final RadioPreferenceCountryLiveData liveData;

    public RadioPreferenceCountryObserver(RadioPreferenceCountryLiveData liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        this.liveData.invalidate();
    }
}
