/*
 * Shows the about screen. onCreateView inflates the layout, sets the action bar text, looks up the
 * list and two image views, then hands this fragment to GetObject.teamMembers. The public
 * setTeamAdapter turns a JSONArray of members into a TeamAdapter for the list. Each image click
 * logs an analytics event carrying the device's country code and opens a web page through an
 * ACTION_VIEW intent.
 */
package org.vellania.medicshandbook;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.vellania.medicshandbook.adapter.TeamAdapter;
import org.vellania.medicshandbook.api.GetObject;
import org.vellania.medicshandbook.util.AppDelegate;

public class AboutFragment extends Fragment implements View.OnClickListener {

	/** Class references */
	private View view;	
	private MainActivity mainActivity;
	private AppDelegate application;
	private TeamAdapter teamAdapter;
	private ActionBar ab;
	
	/** Views */
	private ListView mTeamParent;
	private ImageView mVELLANIA;
	private ImageView mPatient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		view = inflater.inflate(R.layout.fragment_about, container, false);
		initializeClasses();
		// initializeViews must come before getTeam, because setTeamAdapter writes into
		// mTeamParent, which is null until the views are looked up.
		initializeViews();
		getTeam();
		return view;
	}
		
	private void initializeClasses() {
		// The cast is unchecked, so this fragment may only be attached to a MainActivity; any
		// other host throws ClassCastException here.
		mainActivity = (MainActivity) getActivity();
		application = (AppDelegate) mainActivity.getApplication();
		
		setHasOptionsMenu(true);
		ab = mainActivity.getActionBar();
		ab.setTitle("About us");
		ab.setSubtitle("Example Society");
	}
	
	private void getTeam() {
		GetObject get = new GetObject(mainActivity);
		get.teamMembers(this);
	}
	
	/**
	 * Each call replaces any earlier adapter with a new one over the given array.
	 */
	public void setTeamAdapter(JSONArray jTeamMembers) {
		teamAdapter = new TeamAdapter(mainActivity, jTeamMembers);
		mTeamParent.setAdapter(teamAdapter);
	}
	
	private void initializeViews() {
		mTeamParent = (ListView) view.findViewById(R.id.lvTeamParent);
		mVELLANIA = (ImageView) view.findViewById(R.id.ivVELLANIA);
		mPatient = (ImageView) view.findViewById(R.id.ivPatients);
		
		mVELLANIA.setOnClickListener(this);
		mPatient.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		String url;
		switch (v.getId()) {
		
		case R.id.ivVELLANIA:
			
			Map<String, String> clickedVELLANIA = new HashMap<String, String>();
			// The country part of the current locale, e.g. "GB" for English (United Kingdom), is
			// stored as the event's "location" attribute and is also passed to analyticsEvent.
			String locale = mainActivity.getResources().getConfiguration().locale.getCountry();
			clickedVELLANIA.put("location", locale);
			mainActivity.localyticsSession.tagEvent("clicked-vellania", clickedVELLANIA);
			mainActivity.analyticsEvent(MainActivity.CATEGORY_INTERACTION, MainActivity.ACTION_CLICKED_VELLANIA, locale, null);
			
			url = "http://www.examplesociety.example";
			// ACTION_VIEW with an http URI lets the system choose a browser; startActivity throws
			// ActivityNotFoundException if no app can handle it.
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		
		case R.id.ivPatients:
			
			Map<String, String> clickedPatient = new HashMap<String, String>();
			String lo = mainActivity.getResources().getConfiguration().locale.getCountry();
			clickedPatient.put("location", lo);
			mainActivity.localyticsSession.tagEvent("clicked-patient.co.uk", clickedPatient);
			mainActivity.analyticsEvent(MainActivity.CATEGORY_INTERACTION, MainActivity.ACTION_CLICKED_PATIENT_UK, lo, null);
			
			url = "http://www.patient.co.uk";
			i = new Intent(Intent.ACTION_VIEW);	
			i.setData(Uri.parse(url));
			startActivity(i);
			break;

		}
	}
}
