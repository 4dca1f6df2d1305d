/*
 * Runs the start-up screen and decides where the user goes next. onCreateView reads the
 * first-install argument, the saved login flag and connectivity. It then either starts a content
 * download through GetObject, shows an offline notice, or opens the login fragment. GetObject and
 * UpdateLocalDbTable are both given this fragment, and its public callbacks carry the flow on:
 * received data goes to UpdateLocalDbTable, handbookAndInfoClassesSaved finishes first-install
 * setup or syncs user associations, and userAssociationsSyncedFromServer opens the home fragment.
 * Progress and title changes are posted through mHandler so they may be requested from any thread.
 */
package org.vellania.medicshandbook;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.vellania.medicshandbook.api.GetObject;
import org.vellania.medicshandbook.api.UpdateLocalDbTable;
import org.vellania.medicshandbook.util.AppDelegate;

public class SplashFragment extends Fragment {
	
	private SplashFragment splashFragment;
	
	private AppDelegate application;
	private ActionBar ab;
	private View view;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment,
	 * normally the UI thread, which is what lets the setters below be called from worker threads.
	 */
	public Handler mHandler = new Handler();
	public ProgressBar mSplashProgressBar, mSplashProgressBarSpinner;
	public TextView mSplashProgressTitle;
	
	/**
	 * Mirror of the bar's value, written by setProgress on the calling thread and by
	 * incrementProgress on the handler thread.
	 */
	public int progress;
	private boolean isLoggedIn;
	private MainActivity mainActivity;
	private boolean firstTime;
	private long lastUpdateTime;
	
	private GetObject getObject;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_splash, container, false);
        splashFragment = this;
        // The host activity must be MainActivity; its settings, loadFragment and dlog are used
        // throughout.
        mainActivity = (MainActivity) getActivity();
		application = (AppDelegate) mainActivity.getApplication();
        ab = mainActivity.getActionBar();
		ab.setTitle("Medics Handbook");
		ab.setSubtitle("Loading...");
		
		setRetainInstance(false);
		
		setViews();
		//Reset progress bar
		setProgress(0);
		// getArguments() must be non-null here, so a fragment created without an arguments bundle
		// fails on this line; a missing key reads as false.
		firstTime = getArguments().getBoolean("first-time-app-install");
		isLoggedIn = mainActivity.settings.getBoolean("is-logged-in", false);
		getObject = new GetObject(this);
		
		// Only the first-install download switches from the spinner to the determinate bar; the
		// logged-in paths leave both bars as the layout defines them.
		if (this.firstTime) {
			if (application.isOnline()) {
				mSplashProgressBarSpinner.setVisibility(View.GONE);
				mSplashProgressBar.setVisibility(View.VISIBLE);
				downloadHandbookInfoClassesAndUserAssociationsIfLoggedIn();
			} else {
				notOnline();
			}
		} else if (isLoggedIn) {
            if (this.application.isOnline()) {              
                // More than a week since the last recorded update re-downloads all content;
                // otherwise only the user's associations are synced.
                if(this.checkUpdateTime()){
                    this.downloadHandbookInfoClassesAndUserAssociationsIfLoggedIn();
                } else {
                    getObject.syncUserAssociationsFromServer(application.loggedInUser.uid);
                }
            }
            else {
                this.notOnline();
            }
        }
		else {
			// Neither first install nor logged in: go straight to login, online or not.
			mainActivity.loadFragment(MainActivity.FLOGIN, 0);
		}
		return view;
	}

	// Returns true (and records the new time) when the last update is more than a week old
	private boolean checkUpdateTime() {
        // Worked example: with nothing stored the saved time reads as 0, and 0 plus 604,800,000 ms
        // is far below the current time, so the first check always reports an update; the week
        // product still fits in an int before it is widened to long.
        boolean updateNeeded = true;
        lastUpdateTime = this.application.settings.getLong("lastUpdateTime",0);
        if (lastUpdateTime + 1000 * 60 * 60 * 24 * 7 < System.currentTimeMillis()) {
            lastUpdateTime = System.currentTimeMillis();
            // The new time is committed at decision time, before the download runs, so the next
            // week-long window starts now regardless of how that download turns out.
            this.application.editor.putLong("lastUpdateTime", lastUpdateTime);
            this.application.editor.commit();
            Toast.makeText(mainActivity,	"New articles found, updating.", Toast.LENGTH_LONG).show();
        } else {
                updateNeeded = false;
        }
        return updateNeeded;
    }

	/**
	 * Offline: a logged-in user still reaches home with local data, while a first-install user
	 * stays on the splash with no further action.
	 */
	private void notOnline() {
		Toast.makeText(mainActivity, "Error! Internet connection not found. Syncing disabled.", Toast.LENGTH_LONG).show();
		
		//If is logged In then load homeFragment, if not then stay on splash
		if (isLoggedIn) {
			mainActivity.loadFragment(MainActivity.FHOME, 0);
		}
	}

	/**
	 * Final step of the first-install path: marks setup complete and moves to login.
	 */
	private void firstTime() {
		setProgress(100);
		setProgressBarTitle("Loading complete! Please Sign up or Login.");
		
		//Set up SharedPreferences for first-time-install.
		SharedPreferences.Editor editor = mainActivity.settings.edit();
		// Stored as false under the same key name the fragment's argument uses.
		editor.putBoolean("first-time-app-install", false);
		editor.commit();
		
		//Load the login page after a delay so the transition isn't abrupt
		Runnable mMyRunnable = new Runnable() {
			@Override
			public void run() {
				mainActivity.loadFragment(MainActivity.FLOGIN, 0);
			}
		};
		// The 2000 ms delay lets the 100% state and message show before the login fragment
		// replaces this one.
		mHandler.postDelayed(mMyRunnable, 2000);
	}

	private void downloadHandbookInfoClassesAndUserAssociationsIfLoggedIn() {
		mainActivity.dlog("Getting Info classes");
		getObject.infoClasses();
	}
	
    /**
     * Each received payload sets a fixed progress value (25 here, 10 for the handbook) and is
     * parsed into its local table by an UpdateLocalDbTable task started with execute().
     */
    public void infoClassesReceived(JSONObject jObject) {
    	mainActivity.dlog("Info Class jObject Received");
    	setProgressBarTitle("Parsing support information");
    	setProgress(25);
    	
    	new UpdateLocalDbTable(jObject, UpdateLocalDbTable.INFO_CLASSES, this).execute();
    }
    
    public void handbookReceived(JSONObject jObject) {
    	mainActivity.dlog("Handbook jObject received");
    	setProgressBarTitle("Parsing articles");
    	setProgress(10);
    	
    	new UpdateLocalDbTable(jObject, UpdateLocalDbTable.HANDBOOK, this).execute();
    }
    
    /**
     * Branches on the same flags as onCreateView: first install finishes setup, a logged-in user
     * continues to the association sync, and any other state is only logged.
     */
    public void handbookAndInfoClassesSaved() {
    	if (firstTime) {
    		firstTime();
    	} else if (isLoggedIn) {
    		getObject.syncUserAssociationsFromServer(application.loggedInUser.uid);
    	} else {
    		Log.i("vellania-log", "Error! Not firstTime or loggedIn, shouldn't be on splashscreen");
    	}
    }
    
	/**
	 * Last step of the logged-in path, whether or not content was re-downloaded.
	 */
	public void userAssociationsSyncedFromServer() {
		mainActivity.loadFragment(MainActivity.FHOME, 0);
		
	}
    
	/**
	 * These methods may be called from a background thread,
	 * so the UI changes are posted to the UI thread through the handler.
	*/
	public void setProgressBarTitle(final String title) {
		mHandler.post(new Runnable() {
			public void run() {
				mSplashProgressTitle.setText(title);
			}
		});
	}
	public void setProgress(final int progress) {
		// The field is set at once on the caller's thread, while the bar changes only when the
		// posted runnable runs.
		this.progress = progress;
		mHandler.post(new Runnable() {
			public void run() {
				mSplashProgressBar.setProgress(progress);
			}
		});

	}
	public void incrementProgress(final int incrementBy) {
		mHandler.post(new Runnable() {
			public void run() {
				// Checks the mirrored value before incrementing; reading back getProgress keeps
				// the field equal to the bar's value after ProgressBar clamps it to its maximum.
				if (progress < 100) {
					mSplashProgressBar.incrementProgressBy(incrementBy);
					progress = mSplashProgressBar.getProgress();
				}
			}
		});
	}
    
	private void setViews() {
		// Requires view to be inflated first; onCreateView calls this right after inflation and
		// before any progress call.
		mSplashProgressBar = (ProgressBar) view.findViewById(R.id.pbSplashScreen);
		mSplashProgressBarSpinner = (ProgressBar) view.findViewById(R.id.pbSplashScreenSpinner);
		mSplashProgressTitle = (TextView) view.findViewById(R.id.tvProgress);
	}
	
}
