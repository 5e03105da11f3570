/*
 * Writes and reads rows of the schedules table through Room. The constructor builds one insert
 * adapter, one update adapter and one shared delete statement. Each write method runs its
 * statement in its own transaction, which is marked successful only after the statement returns.
 * getById runs no query itself: it binds the id into a pooled query and hands it to a
 * ScheduleLiveData, which runs the join against alarms and radios on Room's query executor.
 */
package app.alarm.dao;

import androidx.lifecycle.LiveData;

import app.alarm.model.AlarmSnapshot;
import app.alarm.model.Schedule;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScheduleDaoImpl implements ScheduleDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter insertAdapter;

    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public final SharedSQLiteStatement deleteByAlarmIdStatement;

    public ScheduleDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid; any other id
                // replaces the existing row with that key. For example, id 0 inserts a new row,
                // while id 5 overwrites row 5 and 5 is returned.
                return "INSERT OR REPLACE INTO `schedules`(`id`,`idAlarm`,`day`,`postponedTime`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                Schedule value = (Schedule) entity;
                // Fields map to columns by position: alarmId to idAlarm, dayOfWeek to day and
                // nextTriggerMillis to postponedTime.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.alarmId);
                stmt.bindLong(3, value.dayOfWeek);
                stmt.bindLong(4, value.nextTriggerMillis);
            }
        };
        new AtomicBoolean(false);
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice, once as the new value and once in WHERE, so the row keeps
                // its key. OR REPLACE removes any other row that would clash on a unique
                // constraint with the new values.
                return "UPDATE OR REPLACE `schedules` SET `id` = ?,`idAlarm` = ?,`day` = ?,`postponedTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                Schedule value = (Schedule) entity;
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.alarmId);
                stmt.bindLong(3, value.dayOfWeek);
                stmt.bindLong(4, value.nextTriggerMillis);
                stmt.bindLong(5, value.id);
            }
        };
        this.deleteByAlarmIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM schedules WHERE idAlarm=?";
            }
        };
    }

    @Override
    public long insertAndReturnId(final Schedule schedule) {
        // If the insert throws, the exception leaves through finally after the transaction ends
        // without success, so this 0 is never actually returned.
        long ret = 0;
        database.beginTransaction();
        try {
            ret = insertAdapter.insertAndReturnId(schedule);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    @Override
    public void update(final Schedule schedule) {
        database.beginTransaction();
        try {
                // The affected-row count returned by handle is discarded, so updating an unknown
                // id passes silently.
                updateAdapter.handle(schedule);
                database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByAlarmId(final long idAlarm) {
        // The statement is acquired before the transaction begins and is handed back only after
        // the transaction has ended.
        final SupportSQLiteStatement statement = deleteByAlarmIdStatement.acquire();
        database.beginTransaction();
        try {
            statement.bindLong(1, idAlarm);
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // hands the shared statement back for reuse
            deleteByAlarmIdStatement.release(statement);
        }
    }

    /**
     * The schedule with its alarm and radio, or null when the id is unknown.
     */
    @Override
    public LiveData<AlarmSnapshot> getById(final Integer id) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT s.*, a.id AS a_id, a.idRadio AS a_idRadio, a.name AS a_name, a.volume AS a_volume, a.hour AS a_hour, a.minute AS a_minute, a.postponeMins AS a_postponeMins, a.isActive AS a_isActive, a.isIncreasingVolume AS a_isIncreasingVolume, r.id AS r_id, r.idCountry AS r_idCountry, r.name AS r_name, r.filterString AS r_filterString, r.urlLq AS r_urlLq, r.urlHq AS r_urlHq, r.website AS r_website, r.isFavourite AS r_isFavourite, r.isRecommended AS r_isRecommended, r.recommendedPosition AS r_recommendedPosition, r.isOwn AS r_isOwn, r.favouriteOrder AS r_favouriteOrder FROM schedules s JOIN alarms a ON s.idAlarm=a.id JOIN radios r ON a.idRadio=r.id WHERE s.id=?", 1);
        // Unboxing the Integer here means a null id throws NullPointerException before any query
        // is built into a LiveData.
        query.bindLong(1, id);
        return new ScheduleLiveData(this, database.getQueryExecutor(), query).getLiveData();
    }
}
