/*
 * Uploads a user picture to the server and reports the outcome to a JSONCallback, always with
 * request code PICTURE. A non-empty JSON object means success. An empty one means the file could
 * not be attached, the server answered with another status or unparseable text, or the request
 * failed.
 */
package org.vellania.medicshandbook.util;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.vellania.medicshandbook.MainActivity;

public class FileUpload {
	
	public static final int PICTURE = 100;
	
	public static void post(int id, File file, final JSONCallback listener) {
		RequestParams params = new RequestParams();
		try {
			// If the file cannot be found, the listener is called at once on this thread and no
			// request is made.
			params.put("picture", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.jsonCallback(PICTURE, new JSONObject());
			return;
		}
		params.put("id", "" + id);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(MainActivity.APIURL + "user/set-picture/", params, new AsyncHttpResponseHandler() {    		
    		@Override
		    public void onSuccess(String response) {
    			try {
    				JSONObject jObject = new JSONObject(response);
    				
					if (jObject.get("status").equals("success")) {
						listener.jsonCallback(PICTURE, jObject);
					} else {
						listener.jsonCallback(PICTURE, new JSONObject());
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
					listener.jsonCallback(PICTURE, new JSONObject());
				}
			}
    		
    		@Override
    		public void onFailure(Throwable e, String response) {
    			Log.i("vellania-log", "Error on response whilst uploading photo: " + e + " " + response);
    			listener.jsonCallback(PICTURE, new JSONObject());
    		}
		});
	}
}
