/*
 * Backs a three-level handbook browser with one adapter: specialties, their areas, and articles.
 * The mode string set by the setUp methods selects which list drives the count, items, ids and
 * rows. Before any setUp call the mode is empty, the count is 0, and getItem and getItemId fall
 * back to 0. Each row gets a click listener that goes one level down through the
 * HandbookBrowserFragment, or opens the article via MainActivity. Switching mode replaces only the
 * chosen list, so the others keep their last contents.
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

import org.vellania.medicshandbook.HandbookBrowserFragment;
import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.R;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.ListViewCache;

public class HandbookBrowserListAdapter extends BaseAdapter {
	/**
	 * Modes are compared with equals, so their string values rather than object identity decide
	 * the branch.
	 */
	public static String SPECIALTIES = "specialties";
	public static String SPECIALTYAREAS = "specialtyAreas";
	public static String ARTICLES = "articles";

	public String mode = "";

	private ArrayList<AppDelegate.Specialties> specialties;
	private ArrayList<AppDelegate.SpecialtyAreas> specialtyAreas;
	private ArrayList<AppDelegate.Articles> articles;

	private ListViewCache viewCache;

	private LayoutInflater inflater;
	private Fragment fragment;
	private HandbookBrowserFragment handbookFragment;
	private int resourceId;

	private Context mContext;

	public HandbookBrowserListAdapter(Context mContext, int resourceId) {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = mContext;
		// The context must be MainActivity and the fragment in contentFrame must already be a
		// HandbookBrowserFragment, or the casts here and below throw.
		fragment = ((MainActivity) mContext).getFragmentManager().findFragmentById(R.id.contentFrame);

		// The row layout to inflate; its root must be a RelativeLayout, since getView casts it.
		this.resourceId = resourceId;

		handbookFragment = (HandbookBrowserFragment) fragment;
	}

	public void setUpSpecialties(ArrayList<AppDelegate.Specialties> specialties) {
		mode = SPECIALTIES;
		this.specialties = specialties;
	}

	public void setUpSpecialtyAreas(ArrayList<AppDelegate.SpecialtyAreas> specialtyAreas) {
		mode = SPECIALTYAREAS;
		this.specialtyAreas = specialtyAreas;
	}

	public void setUpArticles(ArrayList<AppDelegate.Articles> articles) {
		mode = ARTICLES;
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return mode.equals(SPECIALTIES) ? specialties.size() : mode.equals(SPECIALTYAREAS) ? specialtyAreas.size() : mode.equals(ARTICLES) ? articles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// In empty mode this boxes the int 0 as an Integer rather than returning null.
		return mode.equals(SPECIALTIES) ? specialties.get(position) : mode.equals(SPECIALTYAREAS) ? specialtyAreas.get(position) : mode.equals(ARTICLES) ? articles.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return mode.equals(SPECIALTIES) ? specialties.get(position).uid : mode.equals(SPECIALTYAREAS) ? specialtyAreas.get(position).uid : mode.equals(ARTICLES) ? articles.get(position).uid : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rowView;

		if (convertView == null) {
			rowView = (RelativeLayout) inflater.inflate(resourceId, null);

			viewCache = new ListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			rowView = (RelativeLayout) convertView;
			viewCache = (ListViewCache) rowView.getTag();
		}

		RelativeLayout mRootView = viewCache.getRootView(R.id.rootView);
		TextView mTitle = viewCache.getTitleView(R.id.tvTitle);
		TextView mTotalArticles = viewCache.getTotalArticlesView(R.id.tvTotalArticles);

		String title = "";
		int totalArticles = 0;

		if (mode.equals(SPECIALTIES)) {
			final AppDelegate.Specialties specialty = specialties.get(position);

			title = title + specialty.title;

			// Specialties carry a stored totalArticles count, while areas count their articles()
			// list on each bind.
			totalArticles = totalArticles + specialty.totalArticles;

			// The listener re-checks mode when clicked, so a specialty row bound before a mode
			// switch does nothing if tapped afterward; area and article listeners carry no such
			// check.
			mRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mode.equals(SPECIALTIES)) {
						handbookFragment.loadSpecialtyAreas(specialty);
					}
				}
			});
		} else if (mode.equals(SPECIALTYAREAS)) {
			final AppDelegate.SpecialtyAreas specialtyArea = specialtyAreas.get(position);

			title = title + specialtyArea.title;

			totalArticles = totalArticles + specialtyArea.articles().size();

			mRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handbookFragment.loadArticles(specialtyArea);
				}
			});
		} else if (mode.equals(ARTICLES)) {
			final AppDelegate.Articles article = articles.get(position);

			title = title + article.title;

			mRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard through the fragment before loadFragment switches to the
					// article, passing its uid.
					handbookFragment.hideKeyboard();

					((MainActivity) mContext).loadFragment(MainActivity.FARTICLE, article.uid);
				}
			});
		}

		mTitle.setText(title);

		// Example: a specialty with 12 articles shows "12 articles", while article rows show ">"
		// instead of a count.
		if (!mode.equals(ARTICLES)) {
			mTotalArticles.setText(totalArticles + " articles");
		} else {
			mTotalArticles.setText(">");
		}

		return rowView;
	}
}
