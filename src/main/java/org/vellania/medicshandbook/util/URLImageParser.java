/*
 * Supplies Html.fromHtml with an empty placeholder for each image source and fills it in later.
 * getDrawable returns a URLDrawable at once and starts a task that downloads and decodes the image
 * off the main thread. When the task finishes, it sizes the decoded drawable to its intrinsic size
 * and copies those bounds to the placeholder. It then stores the drawable in the placeholder and
 * sets the TextView's text again. A failed or undecodable download leaves the placeholder empty,
 * with its bounds unchanged.
 */
package org.vellania.medicshandbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads each image of an HTML text in the background and redraws the TextView when it arrives.
 */
public class URLImageParser implements Html.ImageGetter {
	private TextView container;
	private Context context;

	public URLImageParser(TextView container, Context context) {
		this.container = container;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		URLDrawable urlDrawable = new URLDrawable(context);
		new ImageGetterAsyncTask(urlDrawable).execute(source);
		return urlDrawable;
	}

	/** Stands in the text until its image arrives, then draws it. */
	public static class URLDrawable extends BitmapDrawable {
		/**
		 * Stays null until the download arrives, so draw paints nothing before then.
		 */
		public Drawable drawable;

		URLDrawable(Context context) {
			super(context.getResources(), (Bitmap) null);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

	private class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		private URLDrawable urlDrawable;

		ImageGetterAsyncTask(URLDrawable urlDrawable) {
			this.urlDrawable = urlDrawable;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			try {
				InputStream input = new URL(params[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				input.close();
				// decodeStream returns null for bytes that are not an image, and that null is
				// handed on so onPostExecute returns early.
				return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
			} catch (IOException e) {
				Log.i(AppDelegate.LOG, "Error loading image " + params[0] + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result == null) {
				return;
			}
			result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
			urlDrawable.setBounds(result.getBounds());
			urlDrawable.drawable = result;
			// Setting the text again lays it out with the image's size.
			container.setText(container.getText());
		}
	}
}
