/*
 * Sends POST requests to the API through AsyncHttpClient and hands the parsed JSON to a splash
 * fragment, the main activity or an about fragment. Each constructor sets one owner field and
 * leaves the other null. infoClasses and handbook use only splashFragment, so they need the
 * SplashFragment constructor. syncUserAssociationsFromServer works with either owner and passes a
 * successful response to an UpdateLocalDbTable task. teamMembers takes its target fragment as an
 * argument and uses neither field.
 */
package org.vellania.medicshandbook.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.vellania.medicshandbook.AboutFragment;
import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.SplashFragment;

public class GetObject {
	private SplashFragment splashFragment;
	private MainActivity mainActivity;

	public GetObject(SplashFragment sf) {
		splashFragment = sf;
	}

	public GetObject(MainActivity ac) {
		mainActivity = ac;
	}

	public void infoClasses() {
		// Each call builds a new client and sends an empty parameter set.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		client.post(MainActivity.APIURL + "getInfoClasses.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						splashFragment
								.setProgressBarTitle("Downloading support information");
						splashFragment.setProgress(5);
					}

					@Override
					public void onSuccess(String response) {

						try {
							JSONObject jObject = new JSONObject(response);
							// The body must parse as a JSON object; a body that does not parse is
							// logged through the activity and is not retried, unlike a failed
							// request.
							splashFragment.infoClassesReceived(jObject);
						} catch (JSONException e) {
							e.printStackTrace();
							((MainActivity) splashFragment.getActivity())
									.dlog("Error in response: " + response);
						}
					}

					// Each retry runs the whole request again, including onStart, so the progress
					// title and the value 5 are set again on every attempt.
					@Override
					public void onFailure(Throwable throwable, String response) {
						// retry until the download succeeds
						infoClasses();
					}

				});

	}

	public void handbook() {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();

		client.post(MainActivity.APIURL + "getHandbook.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						splashFragment.setProgressBarTitle("Downloading Handbook Articles");
						splashFragment.setProgress(5);
					}

					@Override
					public void onSuccess(String response) {

						try {
							JSONObject jObject = new JSONObject(response);
							// Like infoClasses, this passes the whole parsed object to the
							// fragment callback.
							splashFragment.handbookReceived(jObject);
						} catch (JSONException e) {
							e.printStackTrace();
							((MainActivity) splashFragment.getActivity())
									.dlog("Error in response: " + response);
						} catch (NullPointerException e) {
							// A NullPointerException from parsing or from handbookReceived is
							// printed and otherwise dropped, with no dlog entry and no retry.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String response) {
						// retry until the download succeeds
						handbook();
					}

				});
	}

	public void syncUserAssociationsFromServer(int userId) {
		Log.i("vellania-log", "Syncing From Server");
		RequestParams params = new RequestParams();

		// The user id travels as a string form field, for example 42 becomes "42".
		params.put("id", userId + "");

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(MainActivity.APIURL + "user/sync-from-server/", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jObject = new JSONObject(response);

							// Any other status leaves the local tables unchanged and is handled as a
							// failure.
							if (jObject.get("status").equals("success")) {

								// The splash fragment wins when it is set; otherwise mainActivity
								// is used, which is non-null because the constructor that left
								// splashFragment null set it.
								if (splashFragment != null) {
									((MainActivity) splashFragment
											.getActivity())
											.dlog("Response: sync-from-server - "
													+ response);
									// The update task receives the whole response object with the
									// USER_ASSOCIATIONS mode and reports back to the splash
									// fragment.
									new UpdateLocalDbTable(jObject, UpdateLocalDbTable.USER_ASSOCIATIONS,
											splashFragment).execute();
								} else {
									mainActivity
											.dlog("Response: sync-from-server - "
													+ response);
									// Same task as above, but it reports back to the main
									// activity.
									new UpdateLocalDbTable(jObject, UpdateLocalDbTable.USER_ASSOCIATIONS,
											mainActivity).execute();
								}
							} else {
								// Calling onFailure directly reuses its notification and logging;
								// throwable is null here, so the log text reads "null : " followed
								// by the response.
								onFailure(null, response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not valid JSON, or has no "status" key, takes the
							// same failure path.
							onFailure(e, response);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String response) {
						// On the splash path, a failure still calls
						// userAssociationsSyncedFromServer before logging; on the main-activity
						// path it only logs.
						if (splashFragment != null) {
							splashFragment
									.userAssociationsSyncedFromServer();
							((MainActivity) splashFragment.getActivity())
									.dlog("Error on sync user data from server: "
											+ throwable + " : " + response);
						} else {
							mainActivity
									.dlog("Error on sync user data from server: "
											+ throwable + " : " + response);
						}
					}

				});
	}

	public void teamMembers(final AboutFragment aboutFragment) {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();

		client.post(MainActivity.APIURL + "getTeamMembers.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {

						try {

							JSONObject jObject = new JSONObject(response);

							// Any status other than "success" is ignored silently and the
							// fragment's adapter is not set.
							if (jObject.getString("status").equals("success")) {

								JSONArray jTeamMembers = jObject
										.getJSONArray("teamMembers");

								aboutFragment.setTeamAdapter(jTeamMembers);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("vellania-log", "Error in response: " + response);
						}
					}

					@Override
					public void onFailure(Throwable throwable, String response) {
						// A failure here is only logged and never retried, unlike the splash
						// downloads.
						Log.i("vellania-log", "Error getting team members: "
								+ throwable + " " + response);
					}

				});
	}
}
