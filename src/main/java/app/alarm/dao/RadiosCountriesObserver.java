/*
 * Invalidation-tracker observer that, on any change to one of its tables, calls invalidate on its
 * RadioListCountriesLiveData so that list is queried again.
 */
package app.alarm.dao;

import androidx.room.InvalidationTracker;

import java.util.Set;

public class RadiosCountriesObserver extends InvalidationTracker.Observer {

    public final RadioListCountriesLiveData owner;

    public RadiosCountriesObserver(RadioListCountriesLiveData owner,
                                   String table, String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
