package app.alarm.dao;

import java.util.Set;

/**
 * Table observer that refreshes its PreferenceLiveData5 on any change to a watched table.
 */
public class CountryObserver2 extends b.t.f_2.c_2 {

    public final PreferenceLiveData5 liveData;

    public CountryObserver2(PreferenceLiveData5 liveData, String tableName, String... otherTables)
    {
        super(tableName, otherTables);
        this.liveData=liveData;
    }

    @Override
    public void b(Set<String> tables) { this.liveData.b(); }
}
