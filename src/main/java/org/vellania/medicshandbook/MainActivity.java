package org.vellania.medicshandbook;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

import org.vellania.medicshandbook.localytics.LocalyticsSession;
import org.vellania.medicshandbook.util.AppDelegate;

/**
 * This class is a container for all the fragments of the in-app UI
 */
public class MainActivity extends FragmentActivity {
    private AppDelegate application;
    public static final String ACTION_READ = "read";
    public static final String ACTION_SIGNUP = "sign up";
    public static final String ACTION_CLICKED_VELLANIA = "clicked vellania";
    public static final String ACTION_CLICKED_PATIENT_UK = "clicked patient.co.uk";
    public static final String CATEGORY_INTERACTION = "interaction";
    public static final String CATEGORY_ARTICLE = "article";
    public static final String CATEGORY_INITIAL = "initial";
	final public static String FHOME = "home-fragment";
	final public static String FSPECIALTYBROWSER = "specialty-browser-fragment";
	final public static String FARTICLE = "article-fragment";
	final public static String FLOGIN = "login-fragment";
	final public static String FSPLASH = "splash-fragment";
	final public static String FABOUT = "about-fragment";
	public final static String APIURL = System.getProperty("medicshandbook.api", "http://www.vellania.org/scripts/api/");
		
	public EasyTracker easyTracker = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (AppDelegate) getApplication();
		application.setActivity(this);
		PATH = getApplicationContext().getFilesDir();
		setContentView(R.layout.activity_main);
		
		// Open or create the shared preference file.
		settings = getSharedPreferences("vellania-shared-preferences", MODE_PRIVATE);
		
		localyticsSession = new LocalyticsSession(getApplicationContext());  // Context used to access device resources
		
		localyticsSession.open();  // open the session
		localyticsSession.upload();  // upload any data
				
        // The index is read only for the article tag, so 0 here is ignored.
        loadFragment(FSPLASH, 0);
	}
	
	public File PATH;
	public SharedPreferences settings;
	public LocalyticsSession localyticsSession;
	
    @Override
    public void onStart() {
        super.onStart();
        
        // easyTracker stays null until the first onStart, and onStop and analyticsEvent use it.
        easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStart(this);
    }
    
	@Override
	public void onStop() {
		//If user is logged in, sync their data to the server
		if (settings.getBoolean("is-logged-in", false)) {
			// Sync runs only when the stored login flag is true; the flag defaults to false when
			// missing.
			application.syncUserDataToServer();
		}	
		
		super.onStop();
		
		easyTracker.activityStop(this);
	}
	
	/** Send analytics events **/
	public void analyticsEvent(String category, String action, String label, Long value) {
		easyTracker.send(MapBuilder
			    .createEvent(category,     // Event category (required)
			                action,   // Event action (required)
			                label,  // Event label
			                value)            // Event value
			    .build()
			);
	}
	
	public void onImageDownloaded(Bitmap picture) {
		// Handle a completed image download
		if(getCurrentFragment().getTag().equals(FHOME)){
			HomeFragment currentFragment = (HomeFragment) getCurrentFragment();
			currentFragment.mPicture.setImageBitmap(picture);
		}
	}
	
	/** Public methods **/
	public Fragment getCurrentFragment() {
		return getFragmentManager().findFragmentById(R.id.contentFrame);
	}
	
	public void userAssociationsSyncedFromServer() {
		// Only the home fragment shows favourites, so other screens are left alone.
		if(getCurrentFragment().getTag().equals(FHOME)){
			//Update favourites page
			HomeFragment currentFragment = (HomeFragment) getCurrentFragment();
			currentFragment.updateAdapters();
		}
	}
	
	/** Fragment Management **/
	public void loadFragment(String fragmentTag, int newArticleIndex) {		
		//Look up an existing fragment with this tag
		Fragment newFragmentClass = getFragmentManager().findFragmentByTag(fragmentTag);
		
		//Replace the content fragment within R.id.contentFrame
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		
		// Splash, article, login and about always get a fresh instance so their arguments are
		// rebuilt on each load; only home and the handbook browser reuse a fragment already
		// registered under the same tag.
		if(fragmentTag.equals(FSPLASH)){
			newFragmentClass = new SplashFragment();
			// Supply the first-time-install flag to our bundle
			Bundle args = new Bundle();
			// The flag defaults to true when the preference has never been written, so a fresh
			// install is treated as the first run.
			args.putBoolean("first-time-app-install", settings.getBoolean("first-time-app-install", true));
			newFragmentClass.setArguments(args);
		}else if(fragmentTag.equals(FHOME)){
			if (newFragmentClass == null) newFragmentClass = new HomeFragment();
		}else if(fragmentTag.equals(FSPECIALTYBROWSER)){
			if (newFragmentClass == null) newFragmentClass = new HandbookBrowserFragment();
		}else if(fragmentTag.equals(FARTICLE)){
			newFragmentClass = new ArticleFragment();
			// Supply index article to our bundle
			Bundle args = new Bundle();
			args.putInt("articleId", newArticleIndex);
			newFragmentClass.setArguments(args);
		}else if(fragmentTag.equals(FLOGIN)){
			newFragmentClass = new LoginFragment();
		}else if(fragmentTag.equals(FABOUT)){
			newFragmentClass = new AboutFragment();
		}

		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack
		fragmentTransaction.replace(R.id.contentFrame, newFragmentClass, fragmentTag);
		// Every load adds a back-stack entry, even when an existing fragment is reused, so
		// repeated loads deepen the stack.
		fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commit();		
	}
	
	
	@Override
    public void onBackPressed()
    {
        // Choose back via tag in this case is easier than via id

        Fragment frag = getFragmentManager().findFragmentById(R.id.contentFrame);
        String tag = frag.getTag();

        // On home, back gets the default behaviour for the fragment stack.
        if(tag.equals(FHOME))
        {
        	super.onBackPressed();
        }
        else if(tag.equals(FSPECIALTYBROWSER))
        {
        	// Inform the handbook browser that we've had a back press, and if it can't handle it go home
        	HandbookBrowserFragment nextFrag = (HandbookBrowserFragment) frag;
        	// When the browser can't handle back, home is loaded as a new transaction rather than
        	// popping the stack.
        	if(nextFrag.handleBackPress() == false) loadFragment(FHOME, 0);
        }
        else if(tag.equals(FARTICLE))
        {
        	// Inform the article view that we've had a back press, and if it can't handle it go back to the previous page
        	ArticleFragment nextFrag = (ArticleFragment) frag;
        	// An article that can't handle back pops to whatever was shown before it.
        	if(nextFrag.handleBackPress() == false) loadPreviousFragment();
        }
        else if(tag.equals(FLOGIN))
        {
        	// Back press on the login page finishes the application
      	  finish();
        }
        else if(getFragmentManager().getBackStackEntryCount() > 0) { 
        	loadPreviousFragment();
        }else{
        	super.onBackPressed();
        }
        
    }
	
	private void loadPreviousFragment(){
        getFragmentManager().popBackStackImmediate();
        
        //Ensure we don't get stuck on the splash screen
        if (getCurrentFragment().getTag().equals(FSPLASH)) {
         	finish();
        };
	}
	
	/** Debug logger **/
	public void dlog(String msg) {
		// Logs only when the application's debug flag is set.
		if (application.debug) Log.i("vellania-log", msg);
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The session is opened here as well as in onCreate, because onPause closes it.
	    localyticsSession.open();
	    
	}
	
	
	@Override
	public void onPause() {
		// Close before upload so the data from the closed session can be sent.
		localyticsSession.close();
		localyticsSession.upload();
	    super.onPause();
	}
}
