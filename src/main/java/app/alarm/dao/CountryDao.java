package app.alarm.dao;

import app.alarm.model.Country;

import java.util.List;

/**
 * DAO contract for countries; CountryDaoImpl builds its adapter and queries itself.
 */
public interface CountryDao {
    void insert(List<Country> countries);
}
