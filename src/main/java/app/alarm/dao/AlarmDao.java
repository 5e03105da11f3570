package app.alarm.dao;

/**
 * DAO contract for alarms; it declares no methods.
 */
public interface AlarmDao {
}
