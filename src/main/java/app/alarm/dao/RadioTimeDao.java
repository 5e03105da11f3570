package app.alarm.dao;

import app.alarm.model.RadioProgram;

/**
 * DAO contract for radio times; RadioTimeDaoImpl implements it.
 */
public interface RadioTimeDao {
    void insert(RadioProgram radioProgram);

    void resetListenCount(long countryId);
}
