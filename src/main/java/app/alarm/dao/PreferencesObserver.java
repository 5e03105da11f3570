/*
 * Invalidation-tracker observer that forwards every change to its watched tables to
 * TimerMinutesPreferenceLiveData.invalidate, which recomputes that LiveData's query.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;

import java.util.Set;

public class PreferencesObserver extends InvalidationTracker.Observer {

    public final TimerMinutesPreferenceLiveData owner;

    public PreferencesObserver(TimerMinutesPreferenceLiveData owner, String table, String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
