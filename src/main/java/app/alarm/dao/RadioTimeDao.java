package app.alarm.dao;

/**
 * DAO contract for radio times; it declares no methods.
 */
public interface RadioTimeDao {
}
