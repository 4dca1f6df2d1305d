// Stand-in for ActiveAndroid (no registry serves it): a small ORM over android.database.sqlite.
// It keeps one database, makes each Model's table when first used, and runs the transaction calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ActiveAndroid {
	private static final String DATABASE_NAME = "Application.db";
	private static Context sContext;
	private static SQLiteDatabase sDatabase;
	private static final Set<Class<?>> sCreatedTables = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		sContext = context;
		sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		sCreatedTables.clear();
	}

	public static void beginTransaction() {
		sDatabase.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		sDatabase.setTransactionSuccessful();
	}

	public static void endTransaction() {
		sDatabase.endTransaction();
	}

	public static synchronized void dispose() {
		if (sDatabase != null) sDatabase.close();
		sDatabase = null;
		sCreatedTables.clear();
	}

	static Context getContext() {
		return sContext;
	}

	/** The database, with the table of the given Model class made if it does not exist yet. */
	public static synchronized SQLiteDatabase getDatabase(Class<?> type) {
		if (sCreatedTables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columnFields(type)) {
				sql.append(", ").append(field.getAnnotation(Column.class).name())
						.append(field.getType() == String.class ? " TEXT" : " INTEGER");
			}
			sDatabase.execSQL(sql.append(")").toString());
		}
		return sDatabase;
	}

	public static String tableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	public static Set<Field> columnFields(Class<?> type) {
		Set<Field> fields = new LinkedHashSet<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
