// Stand-in for ActiveAndroid's Model (no registry serves ActiveAndroid): a row of the table that
// the subclass's @Table names, its @Column fields stored as columns. A Model-typed column holds the
// referenced row's Id and is read back as that object.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class Model {
	private Long mId = null;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/** The Application that ActiveAndroid.initialize was given. */
	protected static Context getContext() {
		return ActiveAndroid.getContext();
	}

	/** Inserts the row when it has none yet, else updates it. */
	public final void save() {
		SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : ActiveAndroid.columnFields(getClass())) {
				String column = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Model) {
					values.put(column, ((Model) value).getId());
				} else if (value instanceof Integer) {
					values.put(column, (Integer) value);
				} else {
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = ActiveAndroid.tableName(getClass());
		if (mId == null) {
			mId = db.insertOrThrow(table, null, values);
		} else {
			db.update(table, values, "Id = ?", new String[] { mId.toString() });
		}
	}

	/** The rows of type whose foreignKey column refers to this row. */
	protected final <T extends Model> ArrayList<T> getMany(Class<T> type, String foreignKey) {
		return new Select().from(type).where(foreignKey + " = ?", this).execute();
	}

	/** Builds an object of type from the cursor's current row. */
	public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
		try {
			T model = type.getDeclaredConstructor().newInstance();
			((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field field : ActiveAndroid.columnFields(type)) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				Class<?> fieldType = field.getType();
				if (cursor.isNull(index)) {
					if (!fieldType.isPrimitive()) field.set(model, null);
				} else if (Model.class.isAssignableFrom(fieldType)) {
					field.set(model, new Select().from(fieldType.asSubclass(Model.class))
							.where("Id = ?", cursor.getLong(index)).executeSingle());
				} else if (fieldType == int.class || fieldType == Integer.class) {
					field.set(model, cursor.getInt(index));
				} else {
					field.set(model, cursor.getString(index));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
