/*
 * Receives the request code and JSON result of an asynchronous call such as FileUpload.post.
 */
package org.vellania.medicshandbook.util;

import org.json.JSONObject;

public interface JSONCallback {
	public void jsonCallback(int requestCode, JSONObject jObject);
}
