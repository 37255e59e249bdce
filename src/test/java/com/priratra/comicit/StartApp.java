/*
 * Prints the feed the app builds from the graph file. It clicks login and runs the main looper,
 * where the stub Session and Request deliver their callbacks and answers. It then starts
 * FeedsActivity with the intent MainActivity launched and runs the looper again so the feed's
 * requests complete. Only FeedsObj rows are printed; other adapter items are skipped.
 */
package com.priratra.comicit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric from MainActivity on stubs/graph.json, signs in and
 * prints the feed. Not part of the default test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttonLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FeedsActivity feeds = Robolectric
				.buildActivity(FeedsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = ((android.widget.ListView) feeds.findViewById(R.id.listViewFeeds)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof FeedsObj) {
				FeedsObj post = (FeedsObj) item;
				// Created times are in seconds, as the stub Graph stores them, hence the factor
				// 1000 for Date.
				System.out.println(Utility.dateTimeFormat.format(new java.util.Date(post.getCreatedTime() * 1000L))
						+ "  " + post.getAuthor().getName() + " (" + post.getAuthor().getGender() + ", char_"
						+ post.getCharacterName() + "_" + post.getEmotion().getName() + "): " + post.getMessage()
						+ "  [" + post.getCommentsCount() + " comments, " + post.getLikesCount() + " likes]");
			}
		}
	}
}
