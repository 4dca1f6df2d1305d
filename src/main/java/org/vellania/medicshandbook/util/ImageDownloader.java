/*
 * Fetches a picture URL on a background thread, writes the bytes to a file in the activity's PATH,
 * then decodes that file into a bitmap. Back on the main thread, only a decoded bitmap is passed
 * to MainActivity.onImageDownloaded, so a failed download or an undecodable file produces no
 * callback.
 */
package org.vellania.medicshandbook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.vellania.medicshandbook.LoginFragment;
import org.vellania.medicshandbook.MainActivity;

/**
 * Downloads a user's picture into the activity's PATH under the URL's file name (<uid>.jpg), then
 * hands the bitmap to the activity.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private MainActivity mainActivity;

	public ImageDownloader(String url, MainActivity mainActivity) {
		this.url = url;
		this.mainActivity = mainActivity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// The file name is the text after the last slash, so .../images/42.jpg is saved as 42.jpg;
		// a URL with no slash keeps the whole string, because lastIndexOf returns -1 and
		// substring(0) is used.
		File file = new File(mainActivity.PATH, url.substring(url.lastIndexOf('/') + 1));
		try {
			InputStream input = new URL(url).openStream();
			OutputStream output = new FileOutputStream(file);
			LoginFragment.copyStream(input, output);
			output.close();
			input.close();
		} catch (IOException e) {
			Log.i(AppDelegate.LOG, "Error downloading picture " + url + ": " + e);
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	@Override
	protected void onPostExecute(Bitmap picture) {
		if (picture != null) {
			mainActivity.onImageDownloaded(picture);
		}
	}
}
