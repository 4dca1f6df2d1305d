/*
 * Checks a fresh install's first start against the local test server. The splash shows its
 * progress titles in order while it downloads and stores the info classes, then the handbook. It
 * then clears the first-time flag and, after a short delay, moves to the login screen.
 */
package org.vellania.medicshandbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.vellania.medicshandbook.util.AppDelegate;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	@Test
	public void firstStartDownloadsInfoClassesThenHandbookThenShowsLogin() {
		final List<String> titles = new ArrayList<String>();
		// Every title change is recorded in order, so the exact sequence below is checked, not
		// only the last title.
		MainActivity activity = AppRunner.launchWatchingProgress(titles::add);
		TextView title = (TextView) activity.findViewById(R.id.tvProgress);
		assertTrue(AppRunner.waitFor(() -> title.getText().toString().startsWith("Loading complete")));

		assertEquals(List.of("Downloading support information", "Parsing support information",
				"Downloading Handbook Articles", "Parsing articles", "Loading complete! Please Sign up or Login."), titles);
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pbSplashScreen)).getProgress());
		assertFalse(activity.settings.getBoolean("first-time-app-install", true));

		List<Integer> schoolIds = new ArrayList<Integer>();
		for (AppDelegate.MedicalSchools school : AppDelegate.MedicalSchools.getAll()) schoolIds.add(school.uid);
		assertEquals(List.of(12, 15, 31), schoolIds);
		assertEquals("Riverside General Hospital", AppDelegate.Institutions.getObject(8).name);
		assertEquals("Specialty trainee", AppDelegate.StudyOrTraining.getObject(6).title);
		// The totals per specialty, 3 and 2, add up to the 5 articles stored.
		assertEquals(3, AppDelegate.Specialties.getObject(1).totalArticles);
		assertEquals(2, AppDelegate.Specialties.getObject(2).totalArticles);
		assertEquals(5, AppDelegate.Articles.getAll().size());
		assertEquals("Respiratory", AppDelegate.Articles.getArticle(201).specialtyArea.specialty.title);
		assertEquals(2, AppDelegate.Articles.getArticle(101).content().size());

		// Login follows about two seconds after loading completes: at 1900 ms the splash still
		// shows, and another 100 ms brings the login screen.
		AppRunner.idleFor(1900);
		assertEquals(MainActivity.FSPLASH, AppRunner.currentTag(activity));
		AppRunner.idleFor(100);
		assertTrue(AppRunner.shows(activity, MainActivity.FLOGIN));
		assertEquals("Students Network", activity.getActionBar().getSubtitle());
	}
}
