/*
 * Declares the schedule operations: an insert that returns an id, an update, a delete keyed by an
 * alarm id, and a live snapshot lookup by an Integer id.
 */
package app.alarm.dao;

import androidx.lifecycle.LiveData;

import app.alarm.model.AlarmSnapshot;
import app.alarm.model.Schedule;

/**
 * DAO contract for schedules; ScheduleDaoImpl implements it.
 */
public interface ScheduleDao {
    long insertAndReturnId(Schedule schedule);

    void update(Schedule schedule);

    void deleteByAlarmId(long idAlarm);

    LiveData<AlarmSnapshot> getById(Integer id);
}
