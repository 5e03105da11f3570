package app.alarm.dao;

import java.util.Set;

/**
 * Table observer for RadioPreferenceCountryLiveData. Any watched-table change triggers a refresh.
 */
public class RadioPreferenceCountryObserver extends b.t.f_2.c_2 {

    public final RadioPreferenceCountryLiveData liveData;

    public RadioPreferenceCountryObserver(RadioPreferenceCountryLiveData liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void b(Set<String> tables) {
        // Changed tables are not inspected.
        this.liveData.b();
    }
}
