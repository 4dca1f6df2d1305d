/*
 * Holds a list row's view and looks up each child view once with findViewById, keeping the result
 * for reuse. Each getter caches its first result in its own field, so the id argument counts only
 * on the first call; later calls return the cached view whatever id is passed.
 */
package org.vellania.medicshandbook.util;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListViewCache {
	private View baseView;

	/**
	 * The view whose children all the getters search.
	 */
	public ListViewCache(View baseView) {
		this.baseView = baseView;
	}
	
	public View getViewBase() {
		return baseView;
	}
	
	private RelativeLayout mRootView = null;
	/**
	 * A lookup that finds nothing leaves the field null, so the search runs again on the next
	 * call.
	 */
	public RelativeLayout getRootView(int id) {
		if (mRootView == null) {
			mRootView = (RelativeLayout) baseView.findViewById(id);
		}
		return mRootView;
	}
	
	private TextView mTitleView = null;	
	public TextView getTitleView(int id) {
		if (mTitleView == null) {
			mTitleView = (TextView) baseView.findViewById(id);
		}
		return mTitleView;	
	}
	
	private TextView mSpecialtyTitleView = null;
	public TextView getSpecialtyTitleView(int id) {
		if (mSpecialtyTitleView == null) {
			mSpecialtyTitleView = (TextView) baseView.findViewById(id);
		}
		return mSpecialtyTitleView;		
	}
	
	private TextView mTotalArticlesView = null;
	public TextView getTotalArticlesView(int id) {
		if (mTotalArticlesView == null) {
			mTotalArticlesView = (TextView) baseView.findViewById(id);
		}
		return mTotalArticlesView;

	}
	
	private TextView mTimestampView = null;
	public TextView getTimestampView(int id) {
		if (mTimestampView == null) {
			mTimestampView = (TextView) baseView.findViewById(id);
		}
		return mTimestampView;
	}
	
	private ImageView mPictureView = null;
	public ImageView getPictureView(int id) {
		if (mPictureView == null) {
			mPictureView = (ImageView) baseView.findViewById(id);
		}
		return mPictureView;
	}
	
	private WebView mWebView = null;
	public WebView getWebView(int id) {
		if (mWebView == null) {
			mWebView = (WebView) baseView.findViewById(id);
		}
		return mWebView;
	}
}
