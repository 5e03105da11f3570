/*
 * Invalidation-tracker observer whose onInvalidated marks its RadioListLiveData stale, making it
 * run its radios query again.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;

import java.util.Set;

public class RadiosObserver extends InvalidationTracker.Observer {

    public final RadioListLiveData owner;

    public RadiosObserver(RadioListLiveData owner, String table, String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
