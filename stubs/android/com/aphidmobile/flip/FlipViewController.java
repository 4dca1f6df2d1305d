// Stand-in for the FlipView library's FlipViewController (no registry serves it). The real view
// animates page turns with an OpenGL renderer; this plain one shows the adapter's view for the
// current position, moves one page on a horizontal swipe, obeys setSelection, and tells the
// ViewFlipListener after each swipe.
package com.aphidmobile.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private static final int SWIPE_DISTANCE = 50;

	private Adapter adapter;
	private ViewFlipListener listener;
	private int position = 0;
	private float downX;

	public FlipViewController(Context context) {
		super(context);
	}

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only the OpenGL renderer uses the bitmap format; kept so callers can set it. */
	public void setAnimationBitmapFormat(Bitmap.Config format) {
	}

	public void setAdapter(Adapter newAdapter) {
		adapter = newAdapter;
		showPage(0);
	}

	public void setOnViewFlipListener(ViewFlipListener flipListener) {
		listener = flipListener;
	}

	public void setSelection(int newPosition) {
		if (adapter != null && newPosition != position && newPosition >= 0 && newPosition < adapter.getCount()) {
			showPage(newPosition);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && adapter != null) {
			float distance = event.getX() - downX;
			if (distance <= -SWIPE_DISTANCE && position < adapter.getCount() - 1) {
				flipTo(position + 1);
			} else if (distance >= SWIPE_DISTANCE && position > 0) {
				flipTo(position - 1);
			}
		}
		super.dispatchTouchEvent(event);
		return true;
	}

	private void flipTo(int newPosition) {
		showPage(newPosition);
		if (listener != null) listener.onViewFlipped(getChildAt(0), position);
	}

	private void showPage(int newPosition) {
		position = newPosition;
		removeAllViews();
		if (adapter != null && position < adapter.getCount()) {
			addView(adapter.getView(position, null, this));
		}
	}
}
