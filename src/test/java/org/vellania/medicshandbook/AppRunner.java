package org.vellania.medicshandbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import medicshandbook.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.vellania.medicshandbook.util.AppDelegate;

/**
 * Drives MainActivity as the app joins it, against the backend stand-in started once per JVM, whose
 * base URL the medicshandbook.api property hands to MainActivity.APIURL.
 */
public final class AppRunner {
	public static ApiServer server;

	private AppRunner() {
	}

	/** Starts the stand-in and points the app at it, before MainActivity is first loaded. */
	public static synchronized void startServer() throws IOException {
		if (server == null) {
			server = ApiServer.start(0, Paths.get("stubs/server"));
			System.setProperty("medicshandbook.api", server.baseUrl());
		}
	}

	public static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Starts MainActivity, handing each progress title that the splash shows to onTitle, from the first. */
	public static MainActivity launchWatchingProgress(Consumer<String> onTitle) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		activity.getFragmentManager().executePendingTransactions();
		((TextView) activity.findViewById(R.id.tvProgress)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				onTitle.accept(s.toString());
			}
		});
		controller.start().postCreate(null).resume().visible();
		return activity;
	}

	/** Runs the main looper, with real time passing, until the condition holds or time runs out. */
	public static boolean waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Lets posted and delayed work run, as time passes on the main looper. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String currentTag(MainActivity activity) {
		Fragment fragment = activity.getCurrentFragment();
		return fragment == null ? null : fragment.getTag();
	}

	public static boolean shows(MainActivity activity, String tag) {
		activity.getFragmentManager().executePendingTransactions();
		return tag.equals(currentTag(activity));
	}

	/** A fresh install's first start: waits for the download, then for the login screen. */
	public static MainActivity firstStart() {
		MainActivity activity = launch().get();
		waitFor(() -> shows(activity, MainActivity.FLOGIN) || loadingComplete(activity));
		idleFor(2000);
		waitFor(() -> shows(activity, MainActivity.FLOGIN));
		return activity;
	}

	private static boolean loadingComplete(MainActivity activity) {
		View view = activity.getCurrentFragment().getView();
		View title = view == null ? null : view.findViewById(R.id.tvProgress);
		return title != null && String.valueOf(((TextView) title).getText()).startsWith("Loading complete");
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Signs up through the login screen's Sign up tab and waits for Home, then for Home to build its
	 * lists again when the user's favourites and reads come from the server: a later arrival would
	 * replace what the test stores meanwhile. With debug on, Home logs each rebuild.
	 */
	public static void signUp(MainActivity activity, String name, String email, String password) {
		View view = activity.getCurrentFragment().getView();
		type(view, R.id.etFullName, name);
		type(view, R.id.etEmail, email);
		type(view, R.id.etPassword, password);
		type(view, R.id.etBio, "Fourth year student");
		((AppDelegate) activity.getApplication()).debug = true;
		long rebuilds = homeRebuilds();
		view.findViewById(R.id.bSignUp).performClick();
		waitFor(() -> shows(activity, MainActivity.FHOME) && homeRebuilds() > rebuilds);
	}

	private static long homeRebuilds() {
		return ShadowLog.getLogsForTag(AppDelegate.LOG).stream().filter(log -> log.msg.equals("Dataset being updated")).count();
	}

	/** Logs in through the login screen's Log in tab and waits for the answer. */
	public static void logIn(MainActivity activity, String email, String password) {
		View view = activity.getCurrentFragment().getView();
		view.findViewById(R.id.llLoginTab).performClick();
		type(view, R.id.etEmailLogin, email);
		type(view, R.id.etPasswordLogin, password);
		view.findViewById(R.id.bLogIn).performClick();
	}

	/** Posts a url-encoded form to the stand-in directly, as another device would, and returns its answer. */
	public static String post(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Registers a user at the stand-in directly, with a medical school but no institution or course, and returns its id. */
	public static int register(String name, String email, String password) throws IOException {
		String answer = post("user/sign-up/", "name=" + URLEncoder.encode(name, "UTF-8") + "&email="
				+ URLEncoder.encode(email, "UTF-8") + "&password=" + password
				+ "&bio=&medicalSchoolId=12");
		return Integer.parseInt(answer.replaceAll(".*\"id\":(\\d+).*", "$1"));
	}

	/** A user who signed up through the app on a fresh install, on Home. */
	public static MainActivity loggedIn() {
		MainActivity activity = firstStart();
		signUp(activity, "Sophia Jex-Blake", newEmail(), "edinburgh");
		return activity;
	}

	/** The user the app holds as logged in. */
	public static AppDelegate.Users user(MainActivity activity) {
		return ((AppDelegate) activity.getApplication()).loggedInUser;
	}

	/** The rows a list shows, laid out as the screen would. */
	public static List<View> rows(MainActivity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
		return rows;
	}

	/** The text of the view with this id in each row. */
	public static List<String> texts(List<View> rows, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows) texts.add(((TextView) row.findViewById(id)).getText().toString());
		return texts;
	}

	private static int users = 0;

	/** An email address no earlier test has registered at the stand-in. */
	public static String newEmail() {
		return "student" + System.nanoTime() + "x" + (++users) + "@example.org";
	}
}
