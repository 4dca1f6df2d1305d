package org.vellania.medicshandbook.api;

import android.os.AsyncTask;

import org.json.JSONObject;
import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.SplashFragment;

/**
 * Stores a server payload in the local tables off the main thread, then moves on by its type:
 * 0 (info classes) starts the handbook download, 1 (handbook) reports the content saved, and
 * 2 (user associations) reports the sync finished to the splash fragment or the activity.
 */
public class UpdateLocalDbTable extends AsyncTask<Void, Void, Void> {
	public static final int INFO_CLASSES = 0;
	public static final int HANDBOOK = 1;
	public static final int USER_ASSOCIATIONS = 2;

	private JSONObject jObject;
	private int type;
	private SplashFragment splashFragment;
	private MainActivity mainActivity;

	public UpdateLocalDbTable(JSONObject jObject, int type, SplashFragment sf) {
		this.jObject = jObject;
		this.type = type;
		splashFragment = sf;
	}

	public UpdateLocalDbTable(JSONObject jObject, int type, MainActivity ac) {
		this.jObject = jObject;
		this.type = type;
		mainActivity = ac;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ParseObject parseObject = splashFragment != null ? new ParseObject(splashFragment) : new ParseObject(mainActivity);
		parseObject.parse(jObject);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (type == INFO_CLASSES) {
			new GetObject(splashFragment).handbook();
		} else if (type == HANDBOOK) {
			splashFragment.handbookAndInfoClassesSaved();
		} else if (type == USER_ASSOCIATIONS) {
			if (splashFragment != null) {
				splashFragment.userAssociationsSyncedFromServer();
			} else {
				mainActivity.userAssociationsSyncedFromServer();
			}
		}
	}
}
