package app.alarm.dao;

import app.alarm.model.RadioProgram;

import b.t.c_2;
import b.t.h_2;
import b.t.k;
import b.t.m.b_2;
import b.v.a.f.e_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RadioTimeDaoImpl implements RadioTimeDao {
	public final h_2 database;
	public final c_2 insertAdapter;
	public final k resetListenCountStatement;

	public RadioTimeDaoImpl(h_2 database) {
		this.database = database;
		// Binds a RadioProgram in the column order of the insert statement below.
		this.insertAdapter = new c_2(database) {
			@Override
			public void d(e_2 statement, Object o) {
				RadioProgram entity = (RadioProgram) o;
				statement.c.bindLong(1, entity.id);
				statement.c.bindLong(2, entity.radioId);
				if (entity.radioName == null) {
					statement.c.bindNull(3);
				} else {
					statement.c.bindString(3, entity.radioName);
				}

				if (entity.monthCode == null) {
					statement.c.bindNull(4);
				} else {
					statement.c.bindString(4, entity.monthCode);
				}

				statement.c.bindLong(5, entity.time);
				// The position field is stored in the listenCount column.
				statement.c.bindLong(6, entity.position);
			}

			@Override
			public String b() {
				// nullif turns an id of 0 into NULL, so a new row gets an id assigned. An existing
				// id replaces that row.
				return "INSERT OR REPLACE INTO `radio_times`(`idRadioTime`,`idCountry`,`radioName`,`monthCode`,`time`,`listenCount`) VALUES (nullif(?, 0),?,?,?,?,?)";
			}
		};
		new AtomicBoolean(false);
		new AtomicBoolean(false);
		this.resetListenCountStatement = new k(database) {
			@Override
			public String b() {
				return "UPDATE radio_times SET listenCount = 0 WHERE idCountry = ?";
			}
		};
	}

	public void insert(RadioProgram radioProgram) {
		// The insert runs in a transaction, and the finally block always ends it.
		this.database.c();
		try {
			this.insertAdapter.f(radioProgram);
			this.database.l();
		} finally {
			this.database.g();
		}

	}

	public void resetListenCount(long countryId) {
		// The statement is acquired once and released in finally, so it can be reused.
		e_2 stmt = this.resetListenCountStatement.a();
		database.c();

		try {
			stmt.c.bindLong(1, countryId);
			stmt.h();
			database.l();

		} finally {
			database.g();
			resetListenCountStatement.c(stmt);
		}

	}

	/**
	 * Deletes every radio time whose month is not among the given months.
	 */
	public void deleteExceptMonths(String[] months) {
		StringBuilder _builder = new StringBuilder();
		_builder.append("DELETE FROM radio_times WHERE monthCode NOT IN(");
		int _inputSize = months.length;
		// Appends one placeholder per month; for 3 months this gives "?,?,?".
		b_2.a(_builder, _inputSize);
		_builder.append(")");
		String _sql = _builder.toString();
		e_2 _stmt = this.database.d(_sql);
		int _argIndex = 1;

		for (String _item : months) {
			// A null month is bound as NULL. In SQL, a NOT IN with a NULL in its list matches no
			// row, so nothing is deleted.
			if (_item == null) {
				_stmt.c.bindNull(_argIndex);
			} else {
				_stmt.c.bindString(_argIndex, _item);
			}

			++_argIndex;
		}

		database.c();
		try {
			_stmt.h();
			database.l();

		} finally {
			database.g();
		}

	}
}
