package app.alarm.dao;

import b.t.f_2.c_2;

import java.util.Set;

/**
 * Forwards a change to either the radios or the preferences table to its owner.
 */
public class RadiosPreferencesObserver extends c_2 {

    public final RadioPreferenceLiveData owner;

    public RadiosPreferencesObserver(RadioPreferenceLiveData owner,
                                     String table, String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    @Override
    public void b(Set<String> tables) {
        // The changed tables are not inspected; a change to either table triggers a reload.
        owner.b();
    }
}
