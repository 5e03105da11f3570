package app.alarm.dao;

/**
 * DAO contract for preferences; it declares no methods.
 */
public interface PreferenceDao {
}
