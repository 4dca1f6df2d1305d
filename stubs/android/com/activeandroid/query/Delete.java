// Stand-in for ActiveAndroid's Delete (no registry serves ActiveAndroid): new Delete().from(Type).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
