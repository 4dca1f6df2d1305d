/*
 * Robolectric tests of the account flows against the local HTTP server that AppRunner starts once
 * per JVM. They cover sign-up with its form checks and server refusals, picking and cropping a
 * profile picture, log-in that downloads the stored picture, log-out, the sync on later launches
 * and Home's tabs. Each test starts from AppRunner.firstStart, so the handbook download has run
 * and the login screen shows. Emails come from AppRunner.newEmail, so the server's user records
 * never clash between tests.
 */
package org.vellania.medicshandbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.FileUpload;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * JPEG bytes read from the server directory's images folder, loaded once when the class loads;
	 * a missing file fails the class with IllegalStateException.
	 */
	private static final byte[] PICTURE = picture();

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	private static byte[] picture() {
		try {
			return Files.readAllBytes(Paths.get("stubs/server/images/heart.jpg"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the row that opens a selector dialog, then clicks the entry at a zero-based position
	 * in the latest AlertDialog's list, so position 1 picks the second entry.
	 */
	private static void choose(MainActivity activity, int row, int position) {
		activity.findViewById(row).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
	}

	@Test
	public void signUpRegistersStoresTheUserAndOpensHome() {
		MainActivity activity = AppRunner.firstStart();
		// The assertions below tie each chosen position to the name shown and the uid saved:
		// school position 1 is uid 15, institution position 2 is uid 9 and course position 0 is
		// uid 2.
		choose(activity, R.id.llMedicalSchool, 1);
		choose(activity, R.id.llInstitution, 2);
		choose(activity, R.id.llStudyOrTraining, 0);
		assertEquals("Riverside School of Medicine", text(activity, R.id.tvMedicalSchool));
		assertEquals("Harbour Community Trust", text(activity, R.id.tvInstitution));
		assertEquals("Medical student", text(activity, R.id.tvStudyOrTraining));
		String email = AppRunner.newEmail();

		// signUp waits for Home and for Home's rebuild after the server sync, so the stored user
		// read below is not replaced afterwards.
		AppRunner.signUp(activity, "Mary Seacole", email, "lamp123");

		assertTrue(AppRunner.shows(activity, MainActivity.FHOME));
		assertEquals("Registration completed.", ShadowToast.getTextOfLatestToast());
		AppDelegate.Users user = AppDelegate.Users.getUser(AppRunner.user(activity).uid);
		assertTrue(user.uid > 0);
		assertEquals(email, user.email);
		assertEquals(15, user.medicalSchool.uid);
		assertEquals(9, user.institution.uid);
		assertEquals(2, user.studyOrTraining.uid);
		// Both keys are read back from the activity's settings; the id's default of 0 cannot pass
		// by chance, since the uid was already checked to be positive.
		assertTrue(activity.settings.getBoolean("is-logged-in", false));
		assertEquals(user.uid, activity.settings.getInt("logged-in-user-id", 0));
		assertEquals("Mary Seacole", text(activity, R.id.tvWelcomeUser));
	}

	@Test
	public void formChecksStopBadInputAndServerRefusalsAreShown() throws Exception {
		MainActivity activity = AppRunner.firstStart();
		View view = activity.getCurrentFragment().getView();
		View signUp = view.findViewById(R.id.bSignUp);

		// The form checks one field per click, in the order name, email, password; an empty field
		// puts its error in the hint, so each step fills only the field just reported.
		signUp.performClick();
		assertEquals(activity.getString(R.string.error_full_name), ((EditText) view.findViewById(R.id.etFullName)).getHint());
		AppRunner.type(view, R.id.etFullName, "Ann Preston");
		signUp.performClick();
		assertEquals(activity.getString(R.string.error_email), ((EditText) view.findViewById(R.id.etEmail)).getHint());
		// A non-empty but malformed address passes the empty check and fails the format check,
		// which is reported as a toast rather than a hint.
		AppRunner.type(view, R.id.etEmail, "ann.example.org");
		signUp.performClick();
		assertEquals(activity.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast());
		String email = AppRunner.newEmail();
		AppRunner.type(view, R.id.etEmail, email);
		signUp.performClick();
		assertEquals(activity.getString(R.string.error_password), ((EditText) view.findViewById(R.id.etPassword)).getHint());
		// Lengths 4 and 15 are both refused, while passwords of 7 to 9 characters are accepted
		// elsewhere in these tests.
		for (String password : new String[] { "abcd", "abcdefghijklmno" }) {
			// Resetting first makes each pass read its own toast, not the identical toast from the
			// previous pass.
			ShadowToast.reset();
			AppRunner.type(view, R.id.etPassword, password);
			signUp.performClick();
			assertEquals(activity.getString(R.string.error_password_invalid), ShadowToast.getTextOfLatestToast());
		}
		// No dialog has appeared, which the test takes to mean none of the rejected inputs was
		// sent.
		assertNull("nothing was sent", ShadowDialog.getLatestDialog());

		// Registering the email at the server first makes the app's own sign-up meet the
		// duplicate-email refusal.
		AppRunner.register("Ann Preston", email, "philly50");
		AppRunner.type(view, R.id.etPassword, "philly50");
		signUp.performClick();
		// The refusal comes back from a background request, so waitFor pumps the main looper until
		// its toast appears, for up to 15 seconds.
		assertTrue(AppRunner.waitFor(() -> "This email is already registered!".equals(ShadowToast.getTextOfLatestToast())));

		view.findViewById(R.id.llLoginTab).performClick();
		View logIn = view.findViewById(R.id.bLogIn);
		logIn.performClick();
		assertEquals(activity.getString(R.string.error_email), ((EditText) view.findViewById(R.id.etEmailLogin)).getHint());
		AppRunner.type(view, R.id.etEmailLogin, "ann.example.org");
		logIn.performClick();
		assertEquals(activity.getString(R.string.error_password), ((EditText) view.findViewById(R.id.etPasswordLogin)).getHint());
		AppRunner.type(view, R.id.etPasswordLogin, "philly50");
		logIn.performClick();
		assertEquals(activity.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast());

		AppRunner.logIn(activity, email, "wrong-one");
		assertTrue(AppRunner.waitFor(() -> "Incorrect login details!".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppRunner.shows(activity, MainActivity.FLOGIN));
	}

	@Test
	public void signUpPictureIsPickedCroppedShownThenSavedAndUploaded() throws Exception {
		MainActivity activity = AppRunner.firstStart();
		activity.findViewById(R.id.ivPicture).performClick();
		// Robolectric records the picker instead of opening it, and the test answers it with a
		// file URI to a cached copy of PICTURE.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File gallery = new File(activity.getCacheDir(), "gallery.jpg");
		Files.write(gallery.toPath(), PICTURE);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// CropImage is built as a real activity from the crop intent, and its own result code and
		// intent are fed back, so the app handles exactly what the cropper produced.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		shadowOf(activity).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
		ImageView picture = (ImageView) activity.findViewById(R.id.ivPicture);
		assertEquals(300, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		AppRunner.signUp(activity, "Elizabeth Garrett Anderson", AppRunner.newEmail(), "london65");

		AppDelegate.Users user = AppDelegate.Users.getUser(AppRunner.user(activity).uid);
		// The message argument prints the picture URL if the check fails.
		assertTrue(user.picture, user.picture.endsWith("/" + user.uid + ".jpg"));
		assertTrue(new File(activity.PATH, user.uid + ".jpg").isFile());
		// Fetching the URL over HTTP shows the upload reached the server, beyond the local file
		// checked above.
		HttpURLConnection served = (HttpURLConnection) new URL(user.picture).openConnection();
		assertEquals(200, served.getResponseCode());
	}

	@Test
	public void logInStoresTheUserDownloadsTheirPictureAndOpensHome() throws Exception {
		MainActivity activity = AppRunner.firstStart();
		String email = AppRunner.newEmail();
		// The returned id names both the upload target and the file PATH/<id>.jpg that is expected
		// after log-in.
		int id = AppRunner.register("Elizabeth Blackwell", email, "geneva49");
		File upload = new File(activity.getCacheDir(), "upload.jpg");
		Files.write(upload.toPath(), PICTURE);
		boolean[] uploaded = { false };
		// FileUpload.post calls back from its request, so one-element arrays let the lambdas set
		// flags that the waiting loop can read.
		FileUpload.post(id, upload, (code, json) -> uploaded[0] = true);
		assertTrue(AppRunner.waitFor(() -> uploaded[0]));
		boolean[] refused = { false };
		// Id 0 is not a registered user here, so the answer has no picture field; the callback
		// must still run.
		FileUpload.post(0, upload, (code, json) -> refused[0] = !json.has("picture"));
		assertTrue("an upload the server refuses is reported too", AppRunner.waitFor(() -> refused[0]));

		AppRunner.logIn(activity, email, "geneva49");
		File picture = new File(activity.PATH, id + ".jpg");
		// The log-in and the picture download finish on separate background work in either order,
		// so the wait needs both Home and the file.
		assertTrue(AppRunner.waitFor(() -> AppRunner.shows(activity, MainActivity.FHOME) && picture.isFile()));

		AppDelegate.Users user = AppDelegate.Users.getUser(id);
		assertEquals(email, user.email);
		assertEquals(12, user.medicalSchool.uid);
		assertNull("a choice the user didn't make stays empty", user.institution);
		// The three institutions from the first-start download are still stored after log-in.
		assertEquals(3, AppDelegate.Institutions.getAll().size());
		assertArrayEquals(PICTURE, Files.readAllBytes(picture.toPath()));
		assertEquals("Elizabeth Blackwell", text(activity, R.id.tvWelcomeUser));
		assertTrue(AppRunner.waitFor(() ->
				((ImageView) activity.findViewById(R.id.ivPicture)).getDrawable() instanceof BitmapDrawable));
	}

	@Test
	public void logOutFromHomeMenuClearsTheUserAndShowsLogin() {
		MainActivity activity = AppRunner.firstStart();
		AppRunner.signUp(activity, "Florence Nightingale", AppRunner.newEmail(), "lamp1820");

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_log_out));

		assertTrue(AppRunner.shows(activity, MainActivity.FLOGIN));
		// A default of true means the check passes only if log-out wrote false explicitly.
		assertFalse(activity.settings.getBoolean("is-logged-in", true));
		assertNull(AppRunner.user(activity));
	}

	@Test
	public void returningStartRefreshesStaleContentElseOnlySyncsAndOpensHome() {
		MainActivity first = AppRunner.firstStart();
		AppRunner.signUp(first, "James Barry", AppRunner.newEmail(), "cape1795");

		// A second launch finds the stored login, judges the content stale and downloads it again
		// before Home.
		MainActivity second = AppRunner.launch().get();
		assertEquals("New articles found, updating.", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRunner.waitFor(() -> AppRunner.shows(second, MainActivity.FHOME)));
		// The same counts as after first start show the tables were rewritten, not appended to.
		assertEquals(3, AppDelegate.MedicalSchools.getAll().size());
		assertEquals(5, AppDelegate.Articles.getAll().size());

		ShadowToast.reset();
		MainActivity third = AppRunner.launch().get();
		assertTrue(AppRunner.waitFor(() -> AppRunner.shows(third, MainActivity.FHOME)));
		// A launch right after finds nothing stale, so no toast shows at all.
		assertEquals(0, ShadowToast.shownToastCount());

		// Changing the in-memory user's uid to -1 makes the next launch sync an id the server
		// refuses.
		AppRunner.user(third).uid = -1;
		MainActivity unknown = AppRunner.launch().get();
		assertTrue("a sync the server refuses still ends on Home", AppRunner.waitFor(() -> AppRunner.shows(unknown, MainActivity.FHOME)));

		ConnectivityManager cm = (ConnectivityManager) third.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launch reaches Home at once and shows the offline toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = AppRunner.launch().get();
		assertTrue(AppRunner.shows(offline, MainActivity.FHOME));
		assertEquals("Error! Internet connection not found. Syncing disabled.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeShowsTheUserTabsSwitchListsAndTheHandbookRowOpensTheBrowser() {
		MainActivity activity = AppRunner.firstStart();
		AppRunner.signUp(activity, "Rebecca Lee", AppRunner.newEmail(), "boston64");
		View recent = activity.findViewById(R.id.lvRecentlyReadParent);
		View favourites = activity.findViewById(R.id.lvFavouritesParent);
		assertEquals("Medics Handbook", activity.getActionBar().getTitle());
		assertEquals("Rebecca Lee", text(activity, R.id.tvWelcomeUser));
		// Recently read is the default tab; each tab click shows its own list and hides the other.
		assertTrue(recent.getVisibility() == View.VISIBLE && favourites.getVisibility() == View.GONE);

		activity.findViewById(R.id.llFavouritesTab).performClick();
		assertTrue(recent.getVisibility() == View.GONE && favourites.getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.llRecentlyReadTab).performClick();
		assertTrue(recent.getVisibility() == View.VISIBLE && favourites.getVisibility() == View.GONE);

		activity.findViewById(R.id.clickHandbook).performClick();
		assertTrue(AppRunner.shows(activity, MainActivity.FSPECIALTYBROWSER));
	}
}
