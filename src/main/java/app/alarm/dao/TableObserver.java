package app.alarm.dao;

import b.t.f_2;

import java.util.Set;

/**
 * Reacts to invalidation of the observed tables by telling the owning schedule list query to
 * recompute.
 */
public class TableObserver extends f_2.c_2 {
    public final ScheduleListLiveData owner;

    public TableObserver(ScheduleListLiveData owner, String firstTable, String... rest) {
        super(firstTable, rest);
        this.owner = owner;
    }

    @Override
    public void b(Set<String> tables) {
        owner.b();
    }
}
