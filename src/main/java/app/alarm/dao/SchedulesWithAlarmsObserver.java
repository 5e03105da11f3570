package app.alarm.dao;

import b.t.f_2;

import java.util.Set;

/**
 * Reacts to invalidation of the tables given at construction by telling the owning query to
 * recompute.
 */
public class SchedulesWithAlarmsObserver extends f_2.c_2 {
    public final SchedulesWithAlarmsLiveData query;

    public SchedulesWithAlarmsObserver(SchedulesWithAlarmsLiveData query, String firstTable, String... rest) {
        super(firstTable, rest);
        this.query = query;
    }

    @Override
    public void b(Set<String> tables) {
        query.b();
    }
}
