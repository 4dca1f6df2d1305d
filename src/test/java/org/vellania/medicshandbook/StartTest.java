/*
 * Checks that with the network off the app stays on the splash screen, keeps its "Loading..."
 * action bar, and shows the offline toast. The class-level setup starts the backend server once
 * through AppRunner before the test runs. The test clears the active network before it launches
 * MainActivity. It then idles the main looper for 3000 ms so that startup work runs before the
 * assertions.
 */
package org.vellania.medicshandbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	@Test
	public void splashShowsWithItsActionBarAndStaysWhenOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network must be set before launch() so that the app starts offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity activity = AppRunner.launch().get();
		AppRunner.idleFor(3000);

		assertEquals(MainActivity.FSPLASH, AppRunner.currentTag(activity));
		assertEquals("Medics Handbook", activity.getActionBar().getTitle());
		assertEquals("Loading...", activity.getActionBar().getSubtitle());
		assertEquals("Error! Internet connection not found. Syncing disabled.", ShadowToast.getTextOfLatestToast());
		// An empty tvProgress shows that no sync progress text was posted.
		assertTrue(((TextView) activity.findViewById(R.id.tvProgress)).getText().length() == 0);
	}
}
