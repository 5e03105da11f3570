/*
 * Forwards every invalidation of the tables it was constructed with to its ScheduleLiveData, and
 * ignores which tables the set actually names.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;

import java.util.Set;

public class ScheduleObserver extends InvalidationTracker.Observer {
    public final ScheduleLiveData owner;

    public ScheduleObserver(ScheduleLiveData owner, String firstTable, String... rest) {
        super(firstTable, rest);
        this.owner = owner;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
