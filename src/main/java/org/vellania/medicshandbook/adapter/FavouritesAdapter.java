/*
 * Lists favourite articles, one block_favourites row each, showing the title and a "specialty /
 * area" line. Row child views are looked up through a ListViewCache stored as the row's tag; it is
 * created only when a row is first inflated and reused when a recycled row is passed back.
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

import java.util.ArrayList;

import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.R;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.ListViewCache;

public class FavouritesAdapter extends BaseAdapter {
	private ArrayList<AppDelegate.Articles> articles;
	private ArrayList<AppDelegate.Associations> associations;
	/**
	 * Holds the cache of whichever row was bound last; getView reassigns it on every call.
	 */
	private ListViewCache viewCache;

	private LayoutInflater inflater;
	private Fragment fragment;

	public FavouritesAdapter (Context mContext, ArrayList<AppDelegate.Articles> articles, ArrayList<AppDelegate.Associations> associations) {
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
		// Ids are article uids, so a row's id follows its article rather than its position.
		return articles.get(position).uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rowView;

		if (convertView == null) {
			rowView = (RelativeLayout) inflater.inflate(R.layout.block_favourites, null);

			viewCache = new ListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			rowView = (RelativeLayout) convertView;
			viewCache = (ListViewCache) rowView.getTag();
		}

		TextView mTitle = viewCache.getTitleView(R.id.tvTitle);
		TextView mSpecialtyTitle = viewCache.getSpecialtyTitleView(R.id.tvSpecialtyTitle);

		AppDelegate.Articles article = articles.get(position);

		mTitle.setText(article.title);
		// Dereferences specialtyArea and its specialty, so each article must have both set.
		mSpecialtyTitle.setText(article.specialtyArea.specialty.title + " / " + article.specialtyArea.title);

		return rowView;
	}
}
