/*
 * Declares the alarm storage operations: an insert that returns the new id, update, delete,
 * delete-all, a one-off list of active alarms, and an observable list of every alarm.
 */
package app.alarm.dao;

import androidx.lifecycle.LiveData;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;

import java.util.List;

/**
 * DAO contract for alarms; AlarmDaoImpl implements it.
 */
public interface AlarmDao {
    long insertAlarm(Alarm alarm);

    void updateAlarm(Alarm alarm);

    void deleteAlarm(Alarm alarm);

    List<AlarmDetails> getActiveAlarms();

    void deleteAll();

    LiveData<List<AlarmDetails>> getAllAlarms();
}
