// Stand-in for ActiveAndroid's From (no registry serves ActiveAndroid): the where and orderBy
// clauses of a Select or Delete, run against SQLite. A Model argument stands for its row Id.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private String mOrderBy;
	private final List<String> mArguments = new ArrayList<String>();

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		for (Object arg : args) {
			mArguments.add(arg instanceof Model ? String.valueOf(((Model) arg).getId()) : String.valueOf(arg));
		}
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	/** A Select's matching rows, in order; a Delete removes them and returns an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> ArrayList<T> execute() {
		return (ArrayList<T>) run(null);
	}

	/** A Select's first matching row, or null; a Delete removes the matching rows and returns null. */
	@SuppressWarnings("unchecked")
	public <T extends Model> T executeSingle() {
		ArrayList<Model> rows = run("1");
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	private ArrayList<Model> run(String limit) {
		SQLiteDatabase db = ActiveAndroid.getDatabase(mType);
		String table = ActiveAndroid.tableName(mType);
		String[] args = mArguments.toArray(new String[0]);
		ArrayList<Model> rows = new ArrayList<Model>();
		if (mDelete) {
			db.delete(table, mWhere, args);
			return rows;
		}
		Cursor cursor = db.query(table, null, mWhere, args, null, null, mOrderBy, limit);
		try {
			while (cursor.moveToNext()) {
				rows.add(Model.fromCursor(mType, cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
