/*
 * Passes every change to its watched tables on to the owning PreferenceEntryLiveData by calling
 * invalidate, and ignores which tables the set names.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;

import java.util.Set;

public class PreferenceObserver extends InvalidationTracker.Observer {
    public final PreferenceEntryLiveData owner;

    public PreferenceObserver(PreferenceEntryLiveData owner, String firstTable, String... rest) {
        super(firstTable, rest);
        this.owner = owner;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
