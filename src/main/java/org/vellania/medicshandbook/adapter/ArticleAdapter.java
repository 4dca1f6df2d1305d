/*
 * Feeds an article reader one card per page: an introduction card followed by one card for each
 * content section, the whole sequence repeated repeatCount times. A position is mapped back to a
 * card by taking it modulo the number of sections plus one, so remainder 0 is the intro and
 * remainder k is section k-1. getView fills the same block_content layout for both kinds, toggling
 * the intro-only group and rendering HTML into the body.
 */
package org.vellania.medicshandbook.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aphidmobile.utils.UI;

import java.util.List;

import org.vellania.medicshandbook.ArticleFragment;
import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.R;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.MyTagHandler;
import org.vellania.medicshandbook.util.URLImageParser;

/**
 * Adapter for viewing the Article being read by the user
 */
public class ArticleAdapter extends BaseAdapter {
	
	private List<AppDelegate.Contents> articleContents;
	private MainActivity mainActivity;
	private AppDelegate.Articles article;
	
	
	private LayoutInflater inflater;
	private View view;
	
	private ArticleFragment articleFragment;
	
	public ArticleAdapter(MainActivity mainActivity, AppDelegate.Articles article){
		//Calls application context to render views
			inflater = LayoutInflater.from(mainActivity.getApplicationContext());
			articleContents = article.content();
			this.article = article;
			this.mainActivity = mainActivity;
			// The current fragment must be an ArticleFragment when the adapter is built, or this
			// cast throws.
			this.articleFragment = (ArticleFragment) mainActivity.getCurrentFragment();

	}
	
	/**
	 * Worked example: 3 sections give 4 cards, and with repeatCount 2 the count is 8.
	 */
	@Override
	public int getCount() {
		//the +1 is the Intro view card
		return  (articleContents.size() +1) * repeatCount;
	}
		
	
	/**
	 * Only getCount reads this; with the default of 1 each card appears once.
	 */
	private int repeatCount = 1;
	 
	public int getRepeatCount() {
		return repeatCount;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
		
	@Override
	public Object getItem(int position) {
		// Item and id are both the raw position, so ids are not tied to any card's content.
		return position;
	}
		
	@Override
	public long getItemId(int position) {
		
		return position;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view is a field overwritten on every call; only the returned value matters to the list.
		view = convertView;
		
		
		if (convertView == null) {
					 view = inflater.inflate(R.layout.block_content, null);
		}
		
				//Declaring the variables for use and casting that to UI
				RelativeLayout mIntroOnly = (RelativeLayout) UI.findViewById(view, R.id.rrIntroOnly);
				TextView mSubheading = (TextView) UI.findViewById(view, R.id.tvSubheading);
				ScrollView mBodyParent = (ScrollView) UI.findViewById(view, R.id.svContent);
				
				// Recycled views keep their old scroll offset, so each page is reset to the top.
				mBodyParent.scrollTo(0, 0);
				
				TextView mBody = (TextView) UI.findViewById(view, R.id.tvBody);
							
				
				//First view is the intro view card
				if (position % (articleContents.size() + 1) == 0) {
					mIntroOnly.setVisibility(View.VISIBLE);
					
					TextView mTitle = (TextView) UI.findViewById(view, R.id.tvTitle);
					mTitle.setText(article.title);
					
					TextView mBreadcrumbSpecialty = (TextView) UI.findViewById(view, R.id.tvBreadcrumbSpecialty);
					mBreadcrumbSpecialty.setText(article.specialtyArea.specialty.title);
					
					TextView mBreadcrumbSpecialtyArea = (TextView) UI.findViewById(view, R.id.tvBreadcrumbSpecialtyArea);
					mBreadcrumbSpecialtyArea.setText(article.specialtyArea.title);
					
					LinearLayout mAuthorsLayout = (LinearLayout) UI.findViewById(view, R.id.llAuthors);
					// Authors and reviewers rows are hidden when the text is null or empty;
					// visibility is set both ways because a recycled view may carry the other
					// state.
					if (!(article.authors == null || article.authors.equals(""))) {
						mAuthorsLayout.setVisibility(View.VISIBLE);
						TextView mAuthors = (TextView) UI.findViewById(view, R.id.tvAuthors);
						mAuthors.setText(article.authors);
					} else {
						mAuthorsLayout.setVisibility(View.GONE);
					}
					LinearLayout mReviewersLayout = (LinearLayout) UI.findViewById(view, R.id.llReviewers);
					if (!(article.reviewers == null || article.reviewers.equals(""))) {
						mReviewersLayout.setVisibility(View.VISIBLE);
						TextView mReviewers = (TextView) UI.findViewById(view, R.id.tvReviewers);
						mReviewers.setText(article.reviewers);
					} else {
						mReviewersLayout.setVisibility(View.GONE);
					}
					TextView mDateCreated = (TextView) UI.findViewById(view, R.id.tvDateCreated);
					mDateCreated.setText(article.dateAdded);
					
					
					mSubheading.setText("Introduction");
					// The intro is rendered without an image getter or tag handler, unlike section
					// bodies.
					mBody.setText(Html.fromHtml(article.introduction));
					
				} else {
					//Hide the intro-only views for content cards
					mIntroOnly.setVisibility(View.GONE);
					
					//position 0 is the intro card, so content starts at position 1
					AppDelegate.Contents content = articleContents.get(position % (articleContents.size() + 1) - 1);
					
				
					mSubheading.setText(content.subheading);
					
					//Render the body HTML with remote images and custom tags
					URLImageParser p = new URLImageParser(mBody, mainActivity);
					mBody.setText(Html.fromHtml(content.body, p, new MyTagHandler()));
	
				}
			

		return view;
		 
		
	}

}
