package org.vellania.medicshandbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the backend stand-in, then the app under Robolectric
 * (MainActivity through the manifest), and prints what each screen shows until the first start
 * settles. -Doffline=true starts it with the network off. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRunner.startServer();
		System.out.println("Backend stand-in at " + AppRunner.server.baseUrl());
		if (Boolean.getBoolean("offline")) {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		MainActivity activity = AppRunner.launchWatchingProgress(title -> System.out.println("    progress: " + title));
		String shown = "";
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (!screen(activity).equals(shown)) {
				shown = screen(activity);
				System.out.println(shown);
			}
			AppRunner.idleFor(20);
			Thread.sleep(20);
		}
	}

	private static String screen(MainActivity activity) {
		return "[" + AppRunner.currentTag(activity) + "] " + activity.getActionBar().getTitle() + " / "
				+ activity.getActionBar().getSubtitle()
				+ (ShadowToast.getTextOfLatestToast() == null ? "" : " | toast: " + ShadowToast.getTextOfLatestToast());
	}
}
