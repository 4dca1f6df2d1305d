/*
 * Lists recently read articles with a title, a "specialty / area" line and a relative read time.
 * articles and associations are parallel lists: a row takes its article and its association from
 * the same index, so the association list must be at least as long as the article list. Row views
 * come from a ListViewCache kept as the row's tag and reused when a row is recycled.
 */
package org.vellania.medicshandbook.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.R;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.ListViewCache;
import org.vellania.medicshandbook.util.TimeAgo;

public class RecentlyReadAdapter extends BaseAdapter {
	private ArrayList<AppDelegate.Articles> articles;
	private ArrayList<AppDelegate.Associations> associations;
	/**
	 * Reassigned on every getView call to the cache of the row being bound.
	 */
	private ListViewCache viewCache;

	private LayoutInflater inflater;
	private Fragment fragment;

	public RecentlyReadAdapter (Context mContext, ArrayList<AppDelegate.Articles> articles, ArrayList<AppDelegate.Associations> associations) {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fragment = ((MainActivity) mContext).getFragmentManager().findFragmentById(R.id.contentFrame);

		this.articles = articles;
		this.associations = associations;
		
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are article uids, so a row's id follows its article.
		return articles.get(position).uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rowView;

		if (convertView == null) {
			rowView = (RelativeLayout) inflater.inflate(R.layout.block_recently_read, null);

			viewCache = new ListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			rowView = (RelativeLayout) convertView;
			viewCache = (ListViewCache) rowView.getTag();
		}

		TextView mTitle = viewCache.getTitleView(R.id.tvTitle);
		TextView mSpecialtyTitle = viewCache.getSpecialtyTitleView(R.id.tvSpecialtyTitle);
		TextView mTimestamp = viewCache.getTimestampView(R.id.tvTimestamp);

		AppDelegate.Articles article = articles.get(position);
		// Paired by index only; if the association list is shorter than the article list, this get
		// throws IndexOutOfBoundsException.
		AppDelegate.Associations association = associations.get(position);

		mTitle.setText(article.title);
		mSpecialtyTitle.setText(article.specialtyArea.specialty.title + " / " + article.specialtyArea.title);
		
		// Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
		// IllegalArgumentException otherwise; getTime gives epoch milliseconds, which is what
		// TimeAgo.getTimeAgo receives.
		long timestamp = Timestamp.valueOf(association.timestamp).getTime();
		mTimestamp.setText(TimeAgo.getTimeAgo(timestamp));

		return rowView;
	}
}
