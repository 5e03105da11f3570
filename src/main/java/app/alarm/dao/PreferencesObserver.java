package app.alarm.dao;

import b.t.f_2.c_2;

import java.util.Set;

/**
 * Forwards any change to the preferences table to its owning holder.
 */
public class PreferencesObserver extends c_2 {

    public final PreferenceLiveDataV22 owner;

    public PreferencesObserver(PreferenceLiveDataV22 owner, String table, String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    @Override
    public void b(Set<String> tables) {
        // The set of changed tables is ignored; any change triggers a reload.
        owner.b();
    }
}
