/*
 * Shows one article as flippable pages. The article is looked up by the ARTICLEID int argument, an
 * ArticleAdapter feeds a FlipViewController, and a spinner lists the same pages so either control
 * can move the other. Positions are zero-based, with the introduction at 0 followed by one page
 * per content section, which keeps spinner index and flip position equal. The menu star toggles
 * the article in the logged-in user's favourites, and handleBackPress records the article as read
 * and sends analytics events. A one-off hint overlay appears until a touch clears a preference
 * flag.
 */
package org.vellania.medicshandbook;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.vellania.medicshandbook.adapter.ArticleAdapter;
import org.vellania.medicshandbook.util.AppDelegate;

public class ArticleFragment extends Fragment implements AdapterView.OnItemSelectedListener,
		FlipViewController.ViewFlipListener {
	
	/** Integer argument passed around in which bundle to retrieve the ID of the set Objects */
    public static final String ARTICLEID = "articleId";     
    
    /** Boolean argument in which bundle to store whether or not this is the first time the user is reading an article */
    public static final String FIRSTTIMEREADING = "reading article for first time";

    /** Member variables */
	private ArrayList<AppDelegate.Contents> articleContent;
	/**
	 * Set in initializeClasses when the article's uid appears among the user's favourites; it is
	 * read when the menu is built and flipped by toggleFavourite.
	 */
	private boolean isFavourite;
	
	/** Class instances */
    private View view;
    private AppDelegate.Users user;
    private AppDelegate.Articles article;
    private FlipViewController flipView;
    private MainActivity mainActivity;
    private AppDelegate application;
    private ArrayAdapter<String> contentSelectorAdapter;
    private ActionBar ab;
    private MenuItem menuFavourite;
	
	/** Views */
	private TextView mPageNumber;
	private Spinner mContentSelector;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_article, container, false);
		
		// initializeClasses must run first. It fills articleContent, which setPageNumber(1) reads,
		// and it builds contentSelectorAdapter, which initializeViews gives to the spinner.
		initializeClasses();
		initializeViews();

        flipView = (FlipViewController) view.findViewById(R.id.fvArticle);
        // RGB_565 uses two bytes per pixel instead of four for the bitmaps used during flip
        // animations.
        flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		flipView.setClickable(false);
		flipView.setAdapter(new ArticleAdapter(mainActivity, article));
		flipView.setOnViewFlipListener(this);	
		
		// The flag defaults to true, so the hint appears until the overlay's touch listener stores
		// false.
		if (mainActivity.settings.getBoolean(FIRSTTIMEREADING, true)) {
			setUpFirstTimeReadingHint();
		}
		
        return view;
    }
	
	private void initializeClasses() {
		mainActivity = (MainActivity) getActivity();
		application = (AppDelegate) mainActivity.getApplication();
		user = application.loggedInUser;
		// getArguments() must carry ARTICLEID; if the fragment has no arguments, this line throws
		// NullPointerException.
		article = AppDelegate.Articles.getArticle(this.getArguments().getInt(ARTICLEID));
		articleContent = article.content();
		
		setContentSelector();
		
		ArrayList<AppDelegate.Articles> favouriteArticles = user.favouriteArticles();
		
		if (favouriteArticles != null) {
			for (AppDelegate.Articles fArticle : favouriteArticles) {
				// The match is by uid rather than object identity, so a different instance of the
				// same article still counts as a favourite.
				if (fArticle.uid == article.uid) {
					isFavourite = true;
					break;
				}
			}
		}
		
        setHasOptionsMenu(true);
        ab = getActivity().getActionBar();
        ab.setTitle(article.specialtyArea.title);
        ab.setSubtitle(article.specialtyArea.specialty.title);
	}
	
	private void initializeViews() {
		mPageNumber = (TextView)view.findViewById(R.id.tvPageNumber);
		setPageNumber(1);
		mContentSelector = (Spinner) view.findViewById(R.id.spContentSelect);
		mContentSelector.setAdapter(contentSelectorAdapter);
		mContentSelector.setOnItemSelectedListener(this);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.article, menu);
        menuFavourite = menu.findItem(R.id.action_favourite);
        if (isFavourite) {
        	menuFavourite.setIcon(getResources().getDrawable(R.drawable.button_starred));
        }
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
 
        switch (item.getItemId()) {
            case R.id.action_favourite:
                toggleFavourite();
                handled = true;
                break;
            default: 
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
	@Override
	public void onViewFlipped(View view, int position) {
		// position is zero-based, so the introduction shows as "Page 1". Moving the spinner can
		// also fire onItemSelected, which selects the same flip position again.
		setPageNumber(position+1);
		mContentSelector.setSelection(position);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		flipView.setSelection(position);
		setPageNumber(position+1);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
    
    /**
     * menuFavourite is only assigned in onCreateOptionsMenu, which runs before the favourite item
     * can be selected.
     */
    private void toggleFavourite() {
    	if (isFavourite) {
			user.removeFavouriteArticle(article);
			isFavourite = false;
			menuFavourite.setIcon(getResources().getDrawable(R.drawable.button_unstarred));
    	} else {
    		user.addFavouriteArticle(article);
    		isFavourite = true;
			menuFavourite.setIcon(getResources().getDrawable(R.drawable.button_starred));
    	}
    }
	
	public void setPageNumber(int pageNumber) {
		// The total counts the introduction plus each content section: an article with 3 sections
		// shows "Page 1 of 4" through "Page 4 of 4".
		mPageNumber.setText("Page "+pageNumber+" of "+(articleContent.size()+1));
	}
    
    private void setContentSelector() {
    	ArrayList<String> contentPages = new ArrayList<String>();
    	// The introduction entry at index 0 matches the introduction page, so each spinner index
    	// equals a flip position.
    	contentPages.add("Introduction");
        for (AppDelegate.Contents content : article.content()) {
        	contentPages.add(content.subheading);
        }
    	contentSelectorAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_content_selector, contentPages);
    }
    
    /**
     * Besides storing the read on the user, this tags three events with the titles of the article,
     * its specialty area and its specialty, then passes the title and uid to analyticsEvent.
     */
    private void setArticleRead() {
    	user.addReadArticle(article);

    	Map<String, String> articleRead = new HashMap<String, String>();
		articleRead.put("title", article.title);
		mainActivity.localyticsSession.tagEvent("article-read", articleRead);
		
		Map<String, String> specialtyAreaRead = new HashMap<String, String>();
		specialtyAreaRead.put("title",article.specialtyArea.title);
		mainActivity.localyticsSession.tagEvent("specialtyArea-read", specialtyAreaRead);
		Map<String, String> specialtyRead = new HashMap<String, String>();
		specialtyRead.put("title",article.specialtyArea.specialty.title);
		mainActivity.localyticsSession.tagEvent("specialty-read", specialtyRead);
		
		mainActivity.analyticsEvent(MainActivity.CATEGORY_ARTICLE, MainActivity.ACTION_READ, article.title, Long.valueOf(article.uid));
    }
    
    private void setUpFirstTimeReadingHint() {
    	final RelativeLayout mFirstTimeReading = (RelativeLayout)view.findViewById(R.id.rrFirstTimeReading);
    	mFirstTimeReading.setVisibility(View.VISIBLE);
    	mFirstTimeReading.setOnTouchListener(new View.OnTouchListener() {
 		    @Override
 		    public boolean onTouch(View v, MotionEvent event) {
 		    	mFirstTimeReading.removeAllViews();
 		    	mFirstTimeReading.setVisibility(View.GONE);
 		        // commit writes the flag synchronously; returning false leaves the touch
 		        // unconsumed.
 		        mainActivity.settings.edit().putBoolean(FIRSTTIMEREADING, false).commit();
 		        return false;
 		    }
 		});

    	ImageView mSwipeHand = (ImageView)view.findViewById(R.id.ivSwipeLeft);
    	// Moves the hand image 50 px left over 500 ms. With 5 repeats in REVERSE mode it plays 6
    	// runs, swinging left and back three times.
    	Animation animation = new TranslateAnimation(0,-50,0,0);
    	animation.setDuration(500);
    	animation.setRepeatCount(5);
    	animation.setRepeatMode(Animation.REVERSE);
    	mSwipeHand.startAnimation(animation);
    }
    
    public boolean handleBackPress() {
    	setArticleRead();
    	// Returning false tells the caller the press was not consumed, so normal back navigation
    	// still follows once the read is recorded.
    	return false;
    }
    
	@Override
    public void onResume() {
    	super.onResume();
    	flipView.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	flipView.onPause();
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the reference to the destroyed view's flip controller; the next onCreateView looks
		// it up again.
		flipView = null;
	}

}
