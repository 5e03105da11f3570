package app.alarm.dao;

/**
 * Declares no methods; the preference live data classes take PreferenceDao3 instead.
 */
public interface PreferenceDao {
}
