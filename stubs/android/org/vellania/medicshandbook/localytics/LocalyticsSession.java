// Stand-in for the Localytics SDK's LocalyticsSession (an analytics service, not rebuilt here): it
// logs the session calls and the events it is given.
package org.vellania.medicshandbook.localytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LocalyticsSession {
	private static final String TAG = "LocalyticsSession";

	public LocalyticsSession(Context context) {
	}

	public void open() {
		Log.i(TAG, "open");
	}

	public void close() {
		Log.i(TAG, "close");
	}

	public void upload() {
		Log.i(TAG, "upload");
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		Log.i(TAG, "event " + event + ": " + attributes);
	}
}
