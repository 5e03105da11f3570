/*
 * Calls invalidate on its SchedulesWithAlarmsLiveData whenever any table it was constructed with
 * changes, without looking at the set of table names passed in.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;

import java.util.Set;

public class SchedulesWithAlarmsObserver extends InvalidationTracker.Observer {
    public final SchedulesWithAlarmsLiveData query;

    public SchedulesWithAlarmsObserver(SchedulesWithAlarmsLiveData query, String firstTable, String... rest) {
        super(firstTable, rest);
        this.query = query;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        query.invalidate();
    }
}
