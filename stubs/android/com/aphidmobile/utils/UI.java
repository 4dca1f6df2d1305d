// Stand-in for the FlipView library's UI helper (no registry serves it): view look-ups.
package com.aphidmobile.utils;

import android.view.View;

public final class UI {
	private UI() {
	}

	/** The descendant of parent with the given id; fails loudly when the layout lacks it. */
	public static View findViewById(View parent, int id) {
		View view = parent.findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("No view with id " + id + " in " + parent);
		}
		return view;
	}
}
