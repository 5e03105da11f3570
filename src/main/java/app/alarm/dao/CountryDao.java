package app.alarm.dao;

/**
 * Declares no methods; CountryDaoImpl builds its adapter and queries itself.
 */
public interface CountryDao {
}
