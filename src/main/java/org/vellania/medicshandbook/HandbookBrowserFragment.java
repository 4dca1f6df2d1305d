/*
 * Drives one ListView that drills from specialties to their areas to an area's articles, plus a
 * search mode, and replaces the adapter at each step. The level field records the mode: 0 for
 * specialties, 1 for areas, 2 for articles and 3 for search. Together with specialtyId,
 * specialtyAreaId or searchInput, it is enough to rebuild the screen; saveState packs it into a
 * nested Bundle, and onCreateView restores it. The instance is retained across configuration
 * changes, so these fields also survive without the bundle. handleBackPress steps one level up and
 * returns false at level 0.
 */
package org.vellania.medicshandbook;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.vellania.medicshandbook.adapter.HandbookBrowserListAdapter;
import org.vellania.medicshandbook.util.AppDelegate;

public class HandbookBrowserFragment extends Fragment {
	
	/** String to use as key in bundle to store level */
   	private static final String LEVEL = "level";
   	
	/** String to use as key in bundle to store specialty and specialty area IDs */
   	private static final String SPECIALTYID = "specialtyId";
   	
	/** String to use as key in bundle to store search input field input */
   	private static final String SEARCHINPUT = "searchInput";
   	
	/** String to use as unique identifier for bundle to store state */
   	private static final String STAV = "saved-state";
	    
	/** Member variables */
   	private Bundle savedState = null;
   	/**
   	 * Starts at 0, so a fresh fragment with no saved state opens on the specialty list.
   	 */
   	private int level = 0; 
   	private String searchInput;
   	/**
   	 * A single list object is cleared and refilled by every search and by closeSearch, and it is
   	 * handed to each new search adapter.
   	 */
   	private ArrayList<AppDelegate.Articles> searchArticles = new ArrayList<AppDelegate.Articles>();
   	private AppDelegate.Specialties specialty;
   	private int specialtyId;
   	private int specialtyAreaId;
    private View view;
    private HandbookBrowserListAdapter adapter;
	private InputMethodManager imm;

    /** Views */
	private ListView mSpecialties;
   	private EditText mSearchField;
   	private MenuItem search;
    private ActionBar ab;
	
	@Override
	public void onCreate(Bundle state) {
	    super.onCreate(state);
		// Retaining the instance keeps level and the ids across configuration changes, without
		// needing the saved bundle.
		setRetainInstance(true);
        setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        view = inflater.inflate(R.layout.fragment_handbook_browser, container, false);
		
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ab = getActivity().getActionBar();
		
        // Take the saved state from the instance state bundle if none is held yet
        if (state != null && savedState == null) {
            savedState = state.getBundle(STAV);
        }
        // Restore the browsing level and its identifiers from the saved state
        if (savedState != null) {
        	level = savedState.getInt(LEVEL);
	        if (level == 1) {
	            specialtyId = savedState.getInt(SPECIALTYID);
	        } else if (level == 2) {
	        	// Level 2 stores the area id under the same SPECIALTYID key, so that key's meaning
	        	// depends on the saved level.
	        	specialtyAreaId = savedState.getInt(SPECIALTYID);
	        } else if (level == 3) {
	        	searchInput = savedState.getString(SEARCHINPUT);
	        }	         
        }
        // Clearing the restored bundle makes later onSaveInstanceState calls build a fresh one
        // from the current fields.
        savedState = null;
        
        setUpViews();
        
        if (level == 0) {
        	loadSpecialties();
        } else if (level == 1) {
        	loadSpecialtyAreas(AppDelegate.Specialties.getObject(specialtyId));
        } else if (level == 2) {
        	// loadArticles also sets specialty from the area, so a restored level 2 can still step
        	// back to level 1.
        	loadArticles(AppDelegate.SpecialtyAreas.getObject(specialtyAreaId));
        }
        // Level 3 is set up in onCreateOptionsMenu, once the search item of this view's menu exists.

        return view;
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.specialtybrowser, menu);
        search = menu.findItem(R.id.action_search);
        // This needs both the restored level and the search item just found, since
        // setUpSearchField dereferences search.
        if (level == 3) {
        	setUpSearchField(searchInput);
        }
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
 
        switch (item.getItemId()) {
            case R.id.action_search:
            	// Opening search from the menu always starts with an empty query.
            	setUpSearchField("");
                handled = true;
                break;
            default: 
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    /**
     * Method to return a Bundle in which all key fields required for a reload of this Fragment are stored.
     */
    private Bundle saveState() {
        /* Called from onSaveInstanceState() */
        Bundle state = new Bundle();
        // Example: at level 2 showing area 7, the bundle holds LEVEL 2 and SPECIALTYID 7.
        state.putInt(LEVEL, level);
        if (level == 1) {
        	state.putInt(SPECIALTYID, specialtyId);
        } else if (level == 2) {
        	state.putInt(SPECIALTYID, specialtyAreaId);
        } else if (level == 3) {
        	state.putString(SEARCHINPUT, searchInput);
        }

        return state;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(STAV, (savedState != null) ? savedState : saveState());
    }

    /**
     * Method to load data.
     */
    public void loadSpecialties() {
    	level = 0;
    	adapter = new HandbookBrowserListAdapter(getActivity(), R.layout.block_specialty);
        adapter.setUpSpecialties(AppDelegate.Specialties.getAllSpecialties());
        mSpecialties.setAdapter(adapter);
        ab.setTitle("Handbook browser");
        ab.setSubtitle("Select a specialty");
    }
    
    public void loadSpecialtyAreas(AppDelegate.Specialties specialty) {
    	level = 1;
    	this.specialty = specialty;
    	// Pressing back at level 2 returns to this specialty. loadArticles sets it from the area too.
    	specialtyId = specialty.uid;
    	adapter = new HandbookBrowserListAdapter(getActivity(), R.layout.block_specialty);
        adapter.setUpSpecialtyAreas(specialty.specialtyAreas());
        mSpecialties.setAdapter(adapter);
        ab.setTitle("Handbook browser");
        ab.setSubtitle("Select a topic area in "+specialty.title);
    }
    
    public void loadArticles(AppDelegate.SpecialtyAreas specialtyArea) {
    	level = 2;
    	specialtyAreaId = specialtyArea.uid;
    	specialty = specialtyArea.specialty;
    	adapter = new HandbookBrowserListAdapter(getActivity(), R.layout.block_specialty);
        adapter.setUpArticles(specialtyArea.articles());
        mSpecialties.setAdapter(adapter);
        ab.setTitle("Handbook browser");
        ab.setSubtitle("Select an article to read in "+specialtyArea.title);
    }
    
    /**
     * Requires a non-null search item and a non-null searchInput. Each call sets a new action
     * view, so the EditText and its watcher are fresh every time.
     */
    private void setUpSearchField(String searchInput) {
    	level = 3;
    	this.searchInput = searchInput;
		ab.setTitle("");
		ab.setSubtitle("");
    	search.setActionView(R.layout.menu_item_search);
	   	mSearchField = (EditText) search.getActionView().findViewById(R.id.etSearch);
	   	// The text is set before the watcher is attached, so it triggers no search. The check at
	   	// the end runs the search explicitly for a non-empty restored query such as "asthma".
	   	mSearchField.setText(searchInput);
	   	// Show the keyboard for the search field
	   	imm.showSoftInput(mSearchField, 0);
	   	final LinearLayout mSearchHint = (LinearLayout) search.getActionView().findViewById(R.id.llSearchHint);
	   	mSearchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field shows the hint and, through searchArticles, an empty list.
				if (s.length() == 0) {
					mSearchHint.setVisibility(View.VISIBLE);
				} else {
					mSearchHint.setVisibility(View.GONE);
				}
				searchArticles(s.toString());
			}
		});
	   	if (!searchInput.equals("")) {
	   		searchArticles(searchInput);
	   	}		
    }
    
	private void searchArticles(String searchInput) {
    	this.searchInput = searchInput;
    	String searchTerm = searchInput.toLowerCase();
    	// removeAll with the list itself empties it, as clear() would.
    	searchArticles.removeAll(searchArticles);
    	adapter = new HandbookBrowserListAdapter(getActivity(), R.layout.block_specialty);
		// An empty term skips the lookup, so the new adapter gets an empty list.
		if (searchTerm.length() > 0) {
			searchArticles.addAll(AppDelegate.Articles.search(searchTerm));
		}
		adapter.setUpArticles(searchArticles);
		mSpecialties.setAdapter(adapter);
    }
    
	public void closeSearch() {
    	// Must only run after setUpSearchField, because mSearchField is dereferenced below.
    	search.setActionView(null);
    	searchArticles.removeAll(searchArticles);
    	// The current adapter still holds searchArticles, so it is told the list has emptied
    	// before loadSpecialties replaces it.
    	adapter.notifyDataSetChanged();
    	imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
    	// Leaving search always lands on the specialty list, whatever level came before it.
    	loadSpecialties();
    }
	
	public void hideKeyboard() {
		// mSearchField stays null until search has been opened once, so this does nothing before
		// then.
		if (mSearchField != null) {
			imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
		}
	}
	
    /**
     * Method to set up views for this Fragment.
     */
    private void setUpViews() {
        mSpecialties = (ListView) view.findViewById(R.id.lvSpecialties);
    }
    
    public boolean handleBackPress() {
    	boolean handled = false;
    	// At level 0 nothing is handled, and false tells the caller to apply its own back
    	// behaviour.
    	if (level != 0) {
    		if (level == 1) {
    			loadSpecialties();
            	handled = true;
    		} else if (level == 2) {
    			// specialty was set by loadArticles, so this rebuilds the area list for the
    			// specialty of the articles being shown.
    			loadSpecialtyAreas(specialty);
            	handled = true;
    		} else if (level == 3) {
    			closeSearch();
            	handled = true;
    		}
    	}
        return handled;
    }
    
}
