package app.alarm.dao;

import java.util.Set;

/**
 * Forwards changes to the alarms table to its live data.
 */
public class AlarmsTableObserver extends b.t.f_2.c_2 {

    public final PreferenceLiveData2 liveData;

    public AlarmsTableObserver(PreferenceLiveData2 liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    @Override
    public void b(Set<String> set) {
        // The changed table set is ignored; any change triggers a reload.
        liveData.b();
    }


}
