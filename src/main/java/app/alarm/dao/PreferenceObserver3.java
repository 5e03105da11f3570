package app.alarm.dao;

import java.util.Set;

/**
 * Table observer that tells its PreferenceLiveData4 to refresh when a watched table changes.
 */
public class PreferenceObserver3 extends b.t.f_2.c_2 {

    public final PreferenceLiveData4 liveData;

    public PreferenceObserver3(PreferenceLiveData4 liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void b(Set<String> tables)
    {
        // Refreshes for any change, whichever tables are listed.
        this.liveData.b();
    }
}
