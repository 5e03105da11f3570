package app.alarm.dao;

import java.util.Set;

/**
 * Forwards any change to the preferences table to its live data.
 */
public class PreferenceObserverV2 extends b.t.f_2.c_2 {

    public final PreferenceLiveDataV2 liveData;

    public PreferenceObserverV2(PreferenceLiveDataV2 liveData, final String tableName, final String... otherTables) {
        super(tableName, otherTables);
        this.liveData = liveData;
    }

    /**
     * Which tables changed does not matter; any change triggers a recompute.
     */
    @Override
    public void b(Set<String> tables) {
        liveData.b();
    }
}
