/*
 * Shows the logged-in user's home screen: their name, an optional profile picture, and two tabbed
 * lists of recently read and favourite articles, each filled by an adapter built from the user's
 * article and association lists. onCreateView inflates the layout and caches the activity,
 * application and user, then calls setUpViews before the two list setup methods, because those use
 * the ListView fields that setUpViews assigns. Tab and handbook clicks come back through onClick,
 * list row taps through onItemClick, and action bar items through onOptionsItemSelected. Each
 * navigation goes through mainActivity.loadFragment with a fragment constant and an integer
 * argument.
 */
package org.vellania.medicshandbook;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.vellania.medicshandbook.adapter.FavouritesAdapter;
import org.vellania.medicshandbook.adapter.RecentlyReadAdapter;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.AppDelegate.Articles;
import org.vellania.medicshandbook.util.AppDelegate.Associations;
import org.vellania.medicshandbook.util.AppDelegate.Users;

/**
 * One instance acts as the click listener for the two tabs and the handbook panel, and as the item
 * listener for both lists.
 */
public class HomeFragment extends Fragment implements OnClickListener, OnItemClickListener{

  private View view;
  private MainActivity mainActivity;
  private AppDelegate application;
  private ActionBar ab;
  private ArrayList<Articles> recentlyReadArticles;
  private ArrayList<Articles> favouriteArticles;
  private ArrayList<Associations> recentlyReadAssociations;
  private ArrayList<Associations> favouritesAssociations;
  private RecentlyReadAdapter recentlyReadAdapter;
  private FavouritesAdapter favouritesAdapter;
  private Users user;
  private TextView mWelcomeUser;
  private LinearLayout mRecentlyReadTab;
  private LinearLayout mFavouritesTab;
  private TextView mRecentlyReadTabTitle;
  private TextView mFavouritesTabTitle;
  private ListView mRecentlyReadParent;
  private ListView mFavouritesParent;
  private RelativeLayout mHandbook;
  public ImageView mPicture;
  /**
   * Stays null when no picture file could be loaded for the user.
   */
  private Drawable picture;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_home, container, false);
    mainActivity = (MainActivity) getActivity();
    application = ((AppDelegate) mainActivity.getApplication());

    // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
    // called.
    setHasOptionsMenu(true);

    ab = mainActivity.getActionBar();

    ab.setTitle("Medics Handbook");
    ab.setSubtitle("VELLANIA");

    // The user must be read before setUpViews, which writes user.name into the welcome text, and
    // before the list setup, which queries the user's lists.
    user = application.loggedInUser;
    
    setUpViews();
    setUpRecentlyReadArticles();
    setUpFavouriteArticles();
    
    // The file name is the user's uid plus ".jpg" under the activity's PATH, so a uid of 42 gives
    // PATH + "/42.jpg"; createFromPath returns null when the file can't be decoded, and the
    // layout's own image then stays in place.
    picture = Drawable.createFromPath(mainActivity.PATH + "/" + user.uid + ".jpg");
    if(picture != null){
    	mPicture.setImageDrawable(picture);
    }

		return view;
	}

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.home, menu);
  }
  
  @Override
  public void onClick(View v) {
    switch(v.getId()){
      case R.id.llRecentlyReadTab:
        // Index 0 is the recently read tab and index 1 the favourites tab, matching toggleTab.
        toggleTab(0);
        break;
      case R.id.llFavouritesTab:
        toggleTab(1);
        break;
      case R.id.clickHandbook:
        // The handbook panel opens the specialty browser with a zero argument.
        mainActivity.loadFragment(MainActivity.FSPECIALTYBROWSER, 0);
        break;
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean result;
      
      switch(item.getItemId()){
      case R.id.action_about:
        mainActivity.loadFragment(MainActivity.FABOUT, 0);
        result = true;
        break;
      case R.id.action_log_out:
        application.logOut();
        mainActivity.loadFragment(MainActivity.FLOGIN, 0);
        result = true;
        break;
      default:
        // Items this fragment doesn't handle fall through to the default handling, and its result
        // is returned unchanged.
        result = super.onOptionsItemSelected(item);
        break;
      }
      
      return result;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Both lists share this handler, so each adapter's item id is what identifies the article to
    // open; the long id is narrowed to int.
    mainActivity.loadFragment(MainActivity.FARTICLE, (int)id);
  }

  private void setUpRecentlyReadArticles(){
    recentlyReadArticles = user.readArticles();
    recentlyReadAssociations = user.associationReadArticles();
    // The articles and their associations go to the adapter as two separate lists.
    recentlyReadAdapter = new RecentlyReadAdapter(mainActivity, recentlyReadArticles, recentlyReadAssociations);

    mRecentlyReadParent.setAdapter(recentlyReadAdapter);
    mRecentlyReadParent.setOnItemClickListener(this);
  }

  private void setUpFavouriteArticles(){
    favouriteArticles = user.favouriteArticles();
    favouritesAssociations = user.associationFavouriteArticles();
    favouritesAdapter = new FavouritesAdapter(mainActivity, favouriteArticles, favouritesAssociations);

    mFavouritesParent.setAdapter(favouritesAdapter);
    mFavouritesParent.setOnItemClickListener(this);
  }
  
  /**
   * Builds new adapters from fresh user queries rather than refreshing the old ones. It relies on
   * onCreateView having already set mainActivity, user and both list views.
   */
  public void updateAdapters(){
	  mainActivity.dlog("Dataset being updated");
	  setUpRecentlyReadArticles();
	  setUpFavouriteArticles();
  }

  /**
   * Tab 0 gives the recently read tab a white background with a light blue title and shows its
   * list, while favourites gets the mask background with a white title and its list is hidden; tab
   * 1 does the reverse, and any other value changes nothing.
   */
  private void toggleTab(int tabSelected){
    if(tabSelected == 0){
      mRecentlyReadTab.setBackgroundResource(R.color.bg_white);
      mRecentlyReadTabTitle.setTextColor(getResources().getColor(R.color.light_blue));
      mFavouritesTab.setBackgroundResource(R.color.mask);
      mFavouritesTabTitle.setTextColor(getResources().getColor(R.color.white));

      mRecentlyReadParent.setVisibility(View.VISIBLE);
      mFavouritesParent.setVisibility(View.GONE);
    } else if(tabSelected == 1) {
      mRecentlyReadTab.setBackgroundResource(R.color.mask);
      mRecentlyReadTabTitle.setTextColor(getResources().getColor(R.color.white));
      mFavouritesTab.setBackgroundResource(R.color.bg_white);
      mFavouritesTabTitle.setTextColor(getResources().getColor(R.color.light_blue));

      mRecentlyReadParent.setVisibility(View.GONE);
      mFavouritesParent.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Looks up every widget in the inflated view, so it must run after view is assigned, and it sets
   * the welcome text from user.name.
   */
  private void setUpViews(){

    mPicture = (ImageView)view.findViewById(R.id.ivPicture);
    mWelcomeUser = (TextView)view.findViewById(R.id.tvWelcomeUser);
    mWelcomeUser.setText(user.name);
    mRecentlyReadTab = (LinearLayout)view.findViewById(R.id.llRecentlyReadTab);
    mFavouritesTab = (LinearLayout)view.findViewById(R.id.llFavouritesTab);
    mRecentlyReadTabTitle = (TextView)view.findViewById(R.id.tvRecentlyReadTabTitle);
    mFavouritesTabTitle = (TextView)view.findViewById(R.id.tvFavouritesTabTitle);
    mRecentlyReadParent = (ListView)view.findViewById(R.id.lvRecentlyReadParent);
    mFavouritesParent = (ListView)view.findViewById(R.id.lvFavouritesParent);
    mHandbook = (RelativeLayout)view.findViewById(R.id.clickHandbook);

    mRecentlyReadTab.setOnClickListener(this);
    mFavouritesTab.setOnClickListener(this);
    mHandbook.setOnClickListener(this);
  }

}
