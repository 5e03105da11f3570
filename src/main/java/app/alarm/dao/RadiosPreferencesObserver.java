/*
 * Bridges the invalidation tracker to RadioPreferenceLiveData: any change reported for the watched
 * tables calls invalidate, so that LiveData recomputes its single radio.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;

import java.util.Set;

public class RadiosPreferencesObserver extends InvalidationTracker.Observer {

    public final RadioPreferenceLiveData owner;

    public RadiosPreferencesObserver(RadioPreferenceLiveData owner,
                                     String table, String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
