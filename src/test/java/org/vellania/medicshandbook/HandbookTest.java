/*
 * Robolectric tests of the handbook screens for a signed-up user, run against the local test
 * server that AppRunner starts once per JVM. They cover browsing specialties, areas and articles
 * with back navigation, title search, and restoring the browser's level from saved state. They
 * also cover reading an article page by page in the flip view, favourites, recorded reads and
 * their sync with the server, and the About screen. Most tests get a fresh user through
 * AppRunner.loggedIn, while helpers open an article directly, swipe the flip view and simulate a
 * restart from a saved Bundle.
 */
package org.vellania.medicshandbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.vellania.medicshandbook.adapter.ArticleAdapter;
import org.vellania.medicshandbook.util.AppDelegate;

@RunWith(RobolectricTestRunner.class)
public class HandbookTest {
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static FlipViewController flipView(MainActivity activity) {
		return (FlipViewController) activity.findViewById(R.id.fvArticle);
	}

	/**
	 * A swipe is a down event at fromX and an up event at toX 100 ms later on the same row: 400 to
	 * 100 turns to the next page, and 100 to 400 turns back. The 10 ms idle lets the flip's posted
	 * work run.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
		AppRunner.idleFor(10);
	}

	/** Starts the app again from the state the activity saves, as after the process was killed, and waits for Home. */
	private static MainActivity restart(MainActivity activity) {
		Bundle state = new Bundle();
		// Instrumentation fills the Bundle as the system would before the process dies, and
		// setup(state) hands it to a new activity's onCreate.
		new Instrumentation().callActivityOnSaveInstanceState(activity, state);
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		assertTrue(AppRunner.waitFor(() -> AppRunner.shows(restored, MainActivity.FHOME)));
		// The restored app opens on Home, so the handbook is opened again; that is where the saved
		// browser level and search must reappear.
		restored.findViewById(R.id.clickHandbook).performClick();
		AppRunner.shows(restored, MainActivity.FSPECIALTYBROWSER);
		AppRunner.idleFor(10);
		return restored;
	}

	private static MainActivity openArticle(MainActivity activity, int articleId) {
		// Loading FARTICLE with an article id skips the browser, and the idle lets the flip view
		// lay out its first page.
		activity.loadFragment(MainActivity.FARTICLE, articleId);
		AppRunner.shows(activity, MainActivity.FARTICLE);
		AppRunner.idleFor(10);
		return activity;
	}

	@Test
	public void browseSpecialtiesAreasAndArticlesAndClimbBackHome() {
		MainActivity activity = AppRunner.loggedIn();
		activity.findViewById(R.id.clickHandbook).performClick();
		AppRunner.shows(activity, MainActivity.FSPECIALTYBROWSER);
		List<View> rows = AppRunner.rows(activity, R.id.lvSpecialties);
		assertEquals(List.of("Cardiology", "Respiratory"), AppRunner.texts(rows, R.id.tvTitle));
		// Each specialty row shows its article count; 3 plus 2 matches the five articles
		// downloaded.
		assertEquals(List.of("3 articles", "2 articles"), AppRunner.texts(rows, R.id.tvTotalArticles));

		// Clicking a row refills the same list rather than opening a new screen, so the rows are
		// fetched again after each click.
		rows.get(0).performClick();
		rows = AppRunner.rows(activity, R.id.lvSpecialties);
		assertEquals("Select a topic area in Cardiology", activity.getActionBar().getSubtitle());
		assertEquals(List.of("Arrhythmias", "Heart failure"), AppRunner.texts(rows, R.id.tvTitle));
		assertEquals(List.of("2 articles", "1 articles"), AppRunner.texts(rows, R.id.tvTotalArticles));

		rows.get(0).performClick();
		rows = AppRunner.rows(activity, R.id.lvSpecialties);
		assertEquals(List.of("Atrial fibrillation", "Supraventricular tachycardia"), AppRunner.texts(rows, R.id.tvTitle));
		// At article level, the count column shows > instead of a number.
		assertEquals(List.of(">", ">"), AppRunner.texts(rows, R.id.tvTotalArticles));

		// Each back press climbs one level, and from the top level it returns to Home.
		activity.onBackPressed();
		assertEquals(List.of("Arrhythmias", "Heart failure"), AppRunner.texts(AppRunner.rows(activity, R.id.lvSpecialties), R.id.tvTitle));
		activity.onBackPressed();
		assertEquals(List.of("Cardiology", "Respiratory"), AppRunner.texts(AppRunner.rows(activity, R.id.lvSpecialties), R.id.tvTitle));
		activity.onBackPressed();
		assertTrue(AppRunner.shows(activity, MainActivity.FHOME));

		activity.findViewById(R.id.clickHandbook).performClick();
		AppRunner.shows(activity, MainActivity.FSPECIALTYBROWSER);
		// Specialty 2, then its first area and its first article, leads to Acute asthma, which
		// shows the path works beyond the first row.
		AppRunner.rows(activity, R.id.lvSpecialties).get(1).performClick();
		AppRunner.rows(activity, R.id.lvSpecialties).get(0).performClick();
		AppRunner.rows(activity, R.id.lvSpecialties).get(0).performClick();
		assertTrue(AppRunner.shows(activity, MainActivity.FARTICLE));
		assertEquals("Acute asthma", text(flipView(activity), R.id.tvTitle));
	}

	@Test
	public void searchListsTitlesHoldingTheTextAndBackClosesIt() {
		MainActivity activity = AppRunner.loggedIn();
		activity.findViewById(R.id.clickHandbook).performClick();
		AppRunner.shows(activity, MainActivity.FSPECIALTYBROWSER);
		AppRunner.idleFor(10);

		// The search action puts a field into the action bar, and typing filters article titles
		// rather than specialties.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search));
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
		EditText field = (EditText) search.getActionView().findViewById(R.id.etSearch);
		View hint = search.getActionView().findViewById(R.id.llSearchHint);
		assertEquals(activity.getString(R.string.hint_search), field.getHint().toString());

		// Matching ignores case: TACHY finds Supraventricular tachycardia.
		field.setText("TACHY");
		assertEquals(List.of("Supraventricular tachycardia"), AppRunner.texts(AppRunner.rows(activity, R.id.lvSpecialties), R.id.tvTitle));
		assertEquals(View.GONE, hint.getVisibility());
		// ia matches three titles across both specialties.
		field.setText("ia");
		assertEquals(List.of("Atrial fibrillation", "Supraventricular tachycardia", "Community-acquired pneumonia"),
				AppRunner.texts(AppRunner.rows(activity, R.id.lvSpecialties), R.id.tvTitle));
		// Empty text lists nothing and shows the hint again, rather than listing every article.
		field.setText("");
		assertTrue(AppRunner.rows(activity, R.id.lvSpecialties).isEmpty());
		assertEquals(View.VISIBLE, hint.getVisibility());

		// Back first closes search, which removes the action view, and leaves the top-level list
		// showing rather than going Home.
		activity.onBackPressed();
		assertNull(search.getActionView());
		assertEquals(List.of("Cardiology", "Respiratory"), AppRunner.texts(AppRunner.rows(activity, R.id.lvSpecialties), R.id.tvTitle));
	}

	@Test
	public void theBrowserComesBackAtItsLevelAfterARestartFromSavedState() {
		MainActivity activity = AppRunner.loggedIn();
		activity.findViewById(R.id.clickHandbook).performClick();
		AppRunner.shows(activity, MainActivity.FSPECIALTYBROWSER);
		// Two clicks go down to Cardiology's first area, Arrhythmias.
		AppRunner.rows(activity, R.id.lvSpecialties).get(0).performClick();
		AppRunner.rows(activity, R.id.lvSpecialties).get(0).performClick();
		MainActivity restored = restart(activity);
		assertEquals(List.of("Atrial fibrillation", "Supraventricular tachycardia"), AppRunner.texts(AppRunner.rows(restored, R.id.lvSpecialties), R.id.tvTitle));
		// Back still climbs after the restore, so the parent levels were saved as well as the
		// current one.
		restored.onBackPressed();
		assertEquals(List.of("Arrhythmias", "Heart failure"), AppRunner.texts(AppRunner.rows(restored, R.id.lvSpecialties), R.id.tvTitle));

		// Search that is open at restart must come back open, with a working field.
		assertTrue(shadowOf(restored).clickMenuItem(R.id.action_search));
		MainActivity searching = restart(restored);
		EditText field = (EditText) shadowOf(searching).getOptionsMenu().findItem(R.id.action_search).getActionView().findViewById(R.id.etSearch);
		field.setText("TACHY");
		assertEquals(List.of("Supraventricular tachycardia"), AppRunner.texts(AppRunner.rows(searching, R.id.lvSpecialties), R.id.tvTitle));
	}

	@Test
	public void readAnArticlePageByPageWithSwipesAndTheContentSelector() {
		MainActivity activity = openArticle(AppRunner.loggedIn(), 101);
		FlipViewController pages = flipView(activity);
		TextView pageNumber = (TextView) activity.findViewById(R.id.tvPageNumber);
		Spinner selector = (Spinner) activity.findViewById(R.id.spContentSelect);
		assertEquals("Arrhythmias", activity.getActionBar().getTitle());
		assertEquals("Cardiology", activity.getActionBar().getSubtitle());
		assertEquals("Atrial fibrillation", text(pages, R.id.tvTitle));
		assertEquals("Cardiology", text(pages, R.id.tvBreadcrumbSpecialty));
		assertEquals("Arrhythmias", text(pages, R.id.tvBreadcrumbSpecialtyArea));
		assertEquals("A. Haddad", text(pages, R.id.tvAuthors));
		assertEquals("Dr J. Reid", text(pages, R.id.tvReviewers));
		assertEquals("2014-02-03", text(pages, R.id.tvDateCreated));
		assertEquals("Introduction", text(pages, R.id.tvSubheading));
		assertTrue(text(pages, R.id.tvBody).contains("An irregularly irregular rhythm"));
		// The three pages are the introduction plus the two content sections stored for article
		// 101.
		assertEquals("Page 1 of 3", pageNumber.getText().toString());

		swipe(pages, 400, 100);
		assertEquals("Recognition", text(pages, R.id.tvSubheading));
		assertEquals(View.GONE, pages.findViewById(R.id.rrIntroOnly).getVisibility());
		assertEquals("Page 2 of 3", pageNumber.getText().toString());
		// The selector follows swipes, so page 2 is position 1.
		assertEquals(1, selector.getSelectedItemPosition());
		TextView body = (TextView) pages.findViewById(R.id.tvBody);
		assertTrue(body.getText().toString().contains("Irregular pulse"));
		// The image's bounds reach its 64-pixel width only after the background download, so the
		// test waits instead of reading them at once.
		ImageSpan image = ((Spanned) body.getText()).getSpans(0, body.getText().length(), ImageSpan.class)[0];
		assertTrue("the picture arrives", AppRunner.waitFor(() -> image.getDrawable().getBounds().width() == 64));

		// Choosing an entry in the selector jumps straight to that page.
		selector.setSelection(2);
		AppRunner.idleFor(10);
		assertEquals("Management", text(pages, R.id.tvSubheading));
		assertEquals("Page 3 of 3", pageNumber.getText().toString());
		// In the body text, each table cell ends in a tab and each row starts a new line.
		assertTrue(text(pages, R.id.tvBody).contains("Score\tAction\t\n0\tNo anticoagulation"));

		swipe(pages, 100, 400);
		assertEquals("Recognition", text(pages, R.id.tvSubheading));
		assertEquals("Page 2 of 3", pageNumber.getText().toString());

		// With a repeat count of 2, the adapter serves the three pages twice, so position 3 is the
		// first page again and position 5 is the third.
		ArticleAdapter twice = new ArticleAdapter(activity, AppDelegate.Articles.getArticle(101));
		twice.setRepeatCount(2);
		assertEquals("Atrial fibrillation", text(twice.getView(3, null, pages), R.id.tvTitle));
		assertEquals("Management", text(twice.getView(5, null, pages), R.id.tvSubheading));
	}

	@Test
	public void introductionHidesAuthorsAndReviewersRowsWhenAbsent() {
		MainActivity activity = openArticle(AppRunner.loggedIn(), 102);
		// Article 102 lists authors but no reviewers, and 103 lists neither; each empty row is
		// hidden.
		assertEquals(View.VISIBLE, flipView(activity).findViewById(R.id.llAuthors).getVisibility());
		assertEquals(View.GONE, flipView(activity).findViewById(R.id.llReviewers).getVisibility());
		activity.onBackPressed();
		openArticle(activity, 103);
		assertEquals(View.GONE, flipView(activity).findViewById(R.id.llAuthors).getVisibility());
		assertEquals(View.GONE, flipView(activity).findViewById(R.id.llReviewers).getVisibility());
	}

	@Test
	public void swipeHintShowsOnTheFirstArticleOnlyAndGoesOnTouch() {
		MainActivity activity = openArticle(AppRunner.loggedIn(), 101);
		View hint = activity.findViewById(R.id.rrFirstTimeReading);
		assertEquals(View.VISIBLE, hint.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A single touch down on the hint hides it at once.
		hint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, hint.getVisibility());
		activity.onBackPressed();
		// The hint stays hidden for a later article, so it shows only for the first one read.
		openArticle(activity, 201);
		assertEquals(View.GONE, activity.findViewById(R.id.rrFirstTimeReading).getVisibility());
	}

	@Test
	public void starTogglesTheFavouriteAndHomeListsAndOpensIt() {
		MainActivity activity = openArticle(AppRunner.loggedIn(), 101);
		// The star click saves a favourite for the logged-in user and swaps the icon to the
		// starred drawable.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favourite));
		MenuItem star = shadowOf(activity).getOptionsMenu().findItem(R.id.action_favourite);
		assertEquals(R.drawable.button_starred, shadowOf(star.getIcon()).getCreatedFromResId());
		assertEquals(1, AppRunner.user(activity).favouriteArticles().size());

		activity.onBackPressed();
		assertTrue(AppRunner.shows(activity, MainActivity.FHOME));
		List<View> favourites = AppRunner.rows(activity, R.id.lvFavouritesParent);
		assertEquals(List.of("Atrial fibrillation"), AppRunner.texts(favourites, R.id.tvTitle));
		assertEquals(List.of("Cardiology / Arrhythmias"), AppRunner.texts(favourites, R.id.tvSpecialtyTitle));

		activity.findViewById(R.id.llFavouritesTab).performClick();
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.lvFavouritesParent);
		// Passing the row view and its id opens the favourite as a real tap would.
		list.performItemClick(favourites.get(0), 0, list.getItemIdAtPosition(0));
		assertTrue(AppRunner.shows(activity, MainActivity.FARTICLE));
		assertEquals("Atrial fibrillation", text(flipView(activity), R.id.tvTitle));
		// The idle lets the menu be rebuilt for the article, so the star is looked up again.
		AppRunner.idleFor(10);
		star = shadowOf(activity).getOptionsMenu().findItem(R.id.action_favourite);
		assertEquals(R.drawable.button_starred, shadowOf(star.getIcon()).getCreatedFromResId());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favourite));
		// A second click removes the favourite and restores the unstarred icon.
		assertEquals(R.drawable.button_unstarred, shadowOf(star.getIcon()).getCreatedFromResId());
		assertTrue(AppRunner.user(activity).favouriteArticles().isEmpty());
	}

	@Test
	public void leavingAnArticleWithBackRecordsTheReadLocallyAndAtTheServerOnce() {
		MainActivity activity = openArticle(AppRunner.loggedIn(), 202);
		// Leaving each article with back records a read, so two reads are recorded, 202 and then
		// 101.
		activity.onBackPressed();
		openArticle(activity, 101);
		activity.onBackPressed();

		assertTrue(AppRunner.shows(activity, MainActivity.FHOME));
		List<View> recent = AppRunner.rows(activity, R.id.lvRecentlyReadParent);
		// The newest read comes first, and both happened moments ago, so both timestamps read just
		// now.
		assertEquals(List.of("Atrial fibrillation", "Community-acquired pneumonia"), AppRunner.texts(recent, R.id.tvTitle));
		assertEquals(List.of("just now", "just now"), AppRunner.texts(recent, R.id.tvTimestamp));
		int uid = AppRunner.user(activity).uid;
		// Reads reach the server in the background; the wait looks for both article ids in the
		// user's stored associations, with 202 first.
		assertTrue(AppRunner.waitFor(() -> AppRunner.server.associations(uid).contains("\"readArticleIds\":[{\"id\":202,")
				&& AppRunner.server.associations(uid).contains("{\"id\":101,")));

		MainActivity next = AppRunner.launch().get();
		assertTrue(AppRunner.waitFor(() -> AppRunner.shows(next, MainActivity.FHOME)));
		// A fresh launch syncs from the server and still shows two reads, not four, so each read
		// was stored once.
		assertEquals(2, AppRunner.rows(next, R.id.lvRecentlyReadParent).size());
	}

	@Test
	public void favouritesGoToTheServerOnStopAndComeBackAfterLogIn() throws Exception {
		// The test launches on its own instead of through firstStart so that it keeps the
		// controller for stopping and restarting this activity; the waits below repeat
		// firstStart's steps.
		ActivityController<MainActivity> controller = AppRunner.launch();
		MainActivity activity = controller.get();
		AppRunner.waitFor(() -> AppRunner.shows(activity, MainActivity.FLOGIN));
		AppRunner.idleFor(2000);
		AppRunner.waitFor(() -> AppRunner.shows(activity, MainActivity.FLOGIN));
		String email = AppRunner.newEmail();
		AppRunner.signUp(activity, "Mary Putnam Jacobi", email, "paris1871");
		int uid = AppRunner.user(activity).uid;
		// The favourite is added straight on the user model, so only stopping the activity can
		// send it.
		AppRunner.user(activity).addFavouriteArticle(AppDelegate.Articles.getArticle(103));

		// Stopping the activity pushes the favourites to the server, which the wait confirms for
		// article 103.
		controller.pause().stop();
		assertTrue(AppRunner.waitFor(() -> AppRunner.server.associations(uid).contains("\"favouriteArticleIds\":[{\"id\":103,")));

		// Changing the server's records directly, as another device would, gives a read of 201 and
		// a favourite list holding only 202.
		AppRunner.post("user/article/add-read/", "id=" + uid + "&articleId=201");
		AppRunner.post("user/sync-to-server/", "id=" + uid + "&favouriteArticleIds=[{\"id\":202,\"timestamp\":\"2014-06-01 09:00:00\"}]");
		MainActivity next = controller.start().resume().get();
		assertTrue(shadowOf(next).clickMenuItem(R.id.action_log_out));
		AppRunner.shows(next, MainActivity.FLOGIN);
		// Logging in again must take favourites and reads from the server, replacing the local
		// favourite 103 with 202.
		AppRunner.logIn(next, email, "paris1871");
		assertTrue(AppRunner.waitFor(() -> AppRunner.shows(next, MainActivity.FHOME)
				&& AppRunner.rows(next, R.id.lvFavouritesParent).size() == 1
				&& AppRunner.rows(next, R.id.lvRecentlyReadParent).size() == 1));
		assertEquals(List.of("Community-acquired pneumonia"), AppRunner.texts(AppRunner.rows(next, R.id.lvFavouritesParent), R.id.tvTitle));
		assertEquals(List.of("Acute asthma"), AppRunner.texts(AppRunner.rows(next, R.id.lvRecentlyReadParent), R.id.tvTitle));
	}

	@Test
	public void aboutListsTheTeamAndLogosOpenTheirPages() {
		MainActivity activity = AppRunner.loggedIn();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
		assertTrue(AppRunner.shows(activity, MainActivity.FABOUT));
		assertEquals("About us", activity.getActionBar().getTitle());
		// The team list loads in the background, so the test waits until three rows show.
		assertTrue(AppRunner.waitFor(() -> AppRunner.rows(activity, R.id.lvTeamParent).size() == 3));
		List<View> team = AppRunner.rows(activity, R.id.lvTeamParent);
		assertEquals(List.of("Amira Haddad", "Tom Okafor", "Priya Nair"), AppRunner.texts(team, R.id.tvName));
		assertEquals(List.of("Editor in chief", "Developer", "Reviewer"), AppRunner.texts(team, R.id.tvRole));
		assertEquals("Builds the app and the site", AppRunner.texts(team, R.id.tvExtraInfo).get(1));
		ImageView picture = (ImageView) team.get(0).findViewById(R.id.ivPicture);
		// The first member's picture replaces the default profile drawable once it has loaded.
		assertTrue("Universal Image Loader shows the picture", AppRunner.waitFor(() ->
				shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.profile));
		ListView list = (ListView) activity.findViewById(R.id.lvTeamParent);
		// Re-binding the first row's view for position 2 checks that a reused view shows the
		// default drawable for a member without a picture, not the earlier member's picture.
		ImageView reused = (ImageView) list.getAdapter().getView(2, team.get(0), list).findViewById(R.id.ivPicture);
		assertEquals("no picture shows the default", R.drawable.profile, shadowOf(reused.getDrawable()).getCreatedFromResId());

		// Each logo opens its web page through an ACTION_VIEW intent.
		activity.findViewById(R.id.ivVELLANIA).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.examplesociety.example", web.getDataString());
		activity.findViewById(R.id.ivPatients).performClick();
		assertEquals("http://www.patient.co.uk", shadowOf(activity).getNextStartedActivity().getDataString());
		// The logo clicks are also logged as analytics events under the EasyTracker tag.
		String events = ShadowLog.getLogsForTag("EasyTracker").toString();
		assertTrue(events, events.contains("clicked vellania") && events.contains("clicked patient.co.uk"));
	}
}
