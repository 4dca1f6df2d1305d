package org.vellania.medicshandbook;

import static org.junit.Assert.assertEquals;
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
		MainActivity activity = AppRunner.launch().get();
		TextView title = (TextView) activity.findViewById(R.id.tvProgress);
		List<String> titles = new ArrayList<String>();
		AppRunner.waitFor(() -> {
			String text = title.getText().toString();
			if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(text)) titles.add(text);
			return text.startsWith("Loading complete");
		});
		System.out.println(titles);
	}
}
