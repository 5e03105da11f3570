/*
 * Writes to the radio_times table through Room. It inserts or replaces a program record, zeroes
 * the listen counts for one country, and deletes rows whose month code is outside a given set.
 * Each write runs in its own transaction, which commits only if the statement finishes without
 * throwing.
 */
package app.alarm.dao;

import app.alarm.model.RadioProgram;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RadioTimeDaoImpl implements RadioTimeDao {
	public final RoomDatabase database;
	public final EntityInsertionAdapter insertAdapter;
	public final SharedSQLiteStatement resetListenCountStatement;

	public RadioTimeDaoImpl(RoomDatabase database) {
		this.database = database;
		this.insertAdapter = new EntityInsertionAdapter(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Object o) {
				RadioProgram entity = (RadioProgram) o;
				statement.bindLong(1, entity.id);
				statement.bindLong(2, entity.idCountry);
				if (entity.radioName == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, entity.radioName);
				}

				if (entity.monthCode == null) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, entity.monthCode);
				}

				statement.bindLong(5, entity.time);
				statement.bindLong(6, entity.listenCount);
			}

			@Override
			public String createQuery() {
				// nullif turns an id of 0 into NULL so SQLite assigns a new row id; a non-zero id
				// that already exists replaces that row.
				return "INSERT OR REPLACE INTO `radio_times`(`idRadioTime`,`idCountry`,`radioName`,`monthCode`,`time`,`listenCount`) VALUES (nullif(?, 0),?,?,?,?,?)";
			}
		};
		new AtomicBoolean(false);
		new AtomicBoolean(false);
		// A shared, reusable statement. resetListenCount acquires it, binds the country id, and
		// releases it after the transaction ends.
		this.resetListenCountStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "UPDATE radio_times SET listenCount = 0 WHERE idCountry = ?";
			}
		};
	}

	public void insert(RadioProgram radioProgram) {
		this.database.beginTransaction();
		try {
			this.insertAdapter.insert(radioProgram);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}

	}

	public void resetListenCount(long countryId) {
		SupportSQLiteStatement stmt = this.resetListenCountStatement.acquire();
		database.beginTransaction();

		try {
			stmt.bindLong(1, countryId);
			stmt.executeUpdateDelete();
			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
			resetListenCountStatement.release(stmt);
		}

	}

	public void deleteExceptMonths(String[] months) {
		StringBuilder _builder = new StringBuilder();
		_builder.append("DELETE FROM radio_times WHERE monthCode NOT IN(");
		int _inputSize = months.length;
		// Adds one placeholder per month, so two months give NOT IN(?,?). Rows whose monthCode is
		// NULL are kept, because NOT IN yields NULL for them rather than true.
		StringUtil.appendPlaceholders(_builder, _inputSize);
		_builder.append(")");
		String _sql = _builder.toString();
		SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
		int _argIndex = 1;

		for (String _item : months) {
			if (_item == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindString(_argIndex, _item);
			}

			++_argIndex;
		}

		// The statement is compiled and bound before the transaction starts; only its execution is
		// wrapped.
		database.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}

	}
}
