package app.alarm.dao;

import app.alarm.model.Schedule;

import b.t.b_2;
import b.t.c_2;
import b.t.h_2;
import b.t.k;
import b.v.a.f.e_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Writes to the schedules table, each write wrapped in its own transaction.
 */
public final class ScheduleDaoImpl implements PreferenceDao {
    public final h_2 database;

    public final c_2 insertAdapter;

    public final b_2 updateAdapter;

    public final k deleteAdapter;

    public ScheduleDaoImpl(final h_2 __db) {
        this.database = __db;
        this.insertAdapter = new c_2(__db) {
            @Override
            public String b() {
                // nullif turns an id of 0 into NULL so the database assigns a new row id; any
                // other id replaces the row with that id.
                return "INSERT OR REPLACE INTO `schedules`(`id`,`idAlarm`,`day`,`postponedTime`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void d(e_2 stmt, Object entity) {
                Schedule value = (Schedule) entity;
                stmt.c.bindLong(1, value.id);
                stmt.c.bindLong(2, value.idAlarm);
                stmt.c.bindLong(3, value.day);
                stmt.c.bindLong(4, value.postponedTime);
            }
        };
        new AtomicBoolean(false);
        this.updateAdapter = new b_2(__db) {
            @Override
            public String b() {
                // The id is bound twice, once as the new value and once in the WHERE clause, so an
                // update never moves a row to another id.
                return "UPDATE OR REPLACE `schedules` SET `id` = ?,`idAlarm` = ?,`day` = ?,`postponedTime` = ? WHERE `id` = ?";
            }

            @Override
            public void d(e_2 stmt, Object entity) {
                Schedule value = (Schedule) entity;
                stmt.c.bindLong(1, value.id);
                stmt.c.bindLong(2, value.idAlarm);
                stmt.c.bindLong(3, value.day);
                stmt.c.bindLong(4, value.postponedTime);
                stmt.c.bindLong(5, value.id);
            }
        };
        this.deleteAdapter = new k(__db) {
            @Override
            public String b() {
                return "DELETE FROM schedules WHERE idAlarm=?";
            }
        };
    }

    @Override
    public long insertAndReturnId(final Schedule schedule) {
        // Stays 0 if the insert throws before assigning.
        long ret = 0;
        database.c();
        try {
            ret = insertAdapter.g(schedule);
            // Marks success before the finally block ends the transaction; without it the work is
            // rolled back.
            database.l();
        } finally {
            database.g();
        }
        return ret;
    }

    @Override
    public void update(final Schedule schedule) {
        database.c();
        try {
                updateAdapter.e(schedule);
                database.l();
        } finally {
            database.g();
        }
    }

    @Override
    public void deleteByAlarmId(final long idAlarm) {
        // The statement is acquired before the transaction starts and is released in the finally
        // block whether or not the delete succeeds.
        final e_2 statement = deleteAdapter.a();
        database.c();
        try {
            statement.c.bindLong(1, idAlarm);
            statement.h();
            database.l();
        } finally {
            database.g();
            // hands the shared statement back for reuse
            deleteAdapter.c(statement);
        }
    }
}
