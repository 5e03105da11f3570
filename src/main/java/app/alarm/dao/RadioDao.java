/*
 * Declares radio operations: deleting a radio, looking one up by country id and name, bulk insert,
 * update, and two queries returned as LiveData.
 */
package app.alarm.dao;

import androidx.lifecycle.LiveData;

import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;

import java.util.List;

/**
 * DAO contract for radios; RadioDaoImpl implements it.
 */
public interface RadioDao {
    void deleteRadio(Radio radio);

    Radio findRadio(long idCountry, String name);

    void insertRadios(List<Radio> radios);

    void updateRadio(Radio radio);

    LiveData<List<RadioCountry>> getRadios();

    LiveData<Radio> getLastRadio();
}
