/*
 * Checks the words TimeAgo.getTimeAgo gives for timestamps at several distances in the past.
 */
package org.vellania.medicshandbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.vellania.medicshandbook.util.TimeAgo;

public class TimeAgoTest {
	private static final long MINUTE = 60 * 1000;

	/**
	 * The timestamp is millis before now, so a negative millis gives a future time.
	 */
	private static String ago(long millis) {
		return TimeAgo.getTimeAgo(System.currentTimeMillis() - millis);
	}

	@Test
	public void wordsForEachSpanOfTime() {
		// A time five minutes ahead still reads "just now".
		assertEquals("just now", ago(-5 * MINUTE));
		assertEquals("just now", ago(59 * 1000));
		assertEquals("a minute ago", ago(MINUTE + 1000));
		assertEquals("5 minutes ago", ago(5 * MINUTE + 1000));
		assertEquals("an hour ago", ago(61 * MINUTE));
		assertEquals("3 hours ago", ago(3 * 60 * MINUTE + 1000));
		// Thirty hours back reads "yesterday", not "30 hours ago".
		assertEquals("yesterday", ago(30 * 60 * MINUTE));
		assertEquals("4 days ago", ago(4 * 24 * 60 * MINUTE + 1000));
	}
}
