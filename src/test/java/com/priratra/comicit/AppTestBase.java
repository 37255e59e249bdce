/*
 * Base for Robolectric tests that drive the real activities end to end. Each test first calls
 * graph, which writes a JSON file into a temporary folder and publishes its path in the
 * facebook.graph system property for the code under test. signOut clears any session left open by
 * a previous test. The other helpers start activities the way the system would and take the next
 * started intent. They also pull posts, rows, texts and drawable ids out of the feed list, so
 * tests assert on what the user sees.
 */
package com.priratra.comicit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its screens join it, on a graph that each test writes for itself: me "1" (Ana,
 * female), friends "3" (Cid, female) and "2" (Bob, male), and a page "9".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Seconds in an hour, for the post ages the tests write. Ages of 600 and 7 * HOUR place posts
	 * inside and outside the first six-hour window.
	 */
	static final int HOUR = 3600;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Context context = RuntimeEnvironment.getApplication();

	/** Writes the graph with these posts (single quotes stand for double ones) and points the stand-in at it. */
	void graph(String posts) throws IOException {
		// A new file on every call, so a later graph call in the same test replaces the server
		// state, as aRefusedLikeShowsTheErrorAndChangesNothing needs.
		File file = folder.newFile();
		// Fixed cast: me is 1, friends are 3 then 2, and 9 is a page. posts is spliced in raw, so
		// callers pass comma-separated objects or an empty string.
		String json = "{'me':'1','friends':['3','2'],'profiles':[{'id':'1','name':'Ana','sex':'female'},"
				+ "{'id':'2','name':'Bob','sex':'male'},{'id':'3','name':'Cid','sex':'female'},"
				+ "{'id':'9','name':'Page','type':'page'}],'posts':[" + posts + "]}";
		// Every single quote becomes a double quote, so names and messages written here cannot
		// contain apostrophes.
		Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
		System.setProperty("facebook.graph", file.getPath());
	}

	/** The stand-in's session outlives a test: each test starts signed out. */
	@Before
	public void signOut() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	static void idle() {
		// Runs every task queued on the main looper. Tests call it after clicks so queued work has
		// finished before they assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the intent names, as the system would, and runs what it queued. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// The class is resolved from the intent's component name, so one helper serves every
		// activity. The unchecked cast fails at the caller's assignment if T does not match.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives create, start and resume, so redirects and requests made in onCreate happen
		// here.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	static Intent next(Activity activity) {
		// Takes the oldest started intent off the queue, so each call consumes one. It returns
		// null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Signs in on MainActivity and opens the feed it starts. */
	FeedsActivity signIn() throws ClassNotFoundException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The click opens the session and the me request. idle lets them finish, so MainActivity
		// has started the feed by the time next reads it.
		main.findViewById(R.id.buttonLogin).performClick();
		idle();
		return start(next(main));
	}

	/** Taps like on a post without the publish permission and lets PermissionsActivity grant it. */
	void grantPublish(FeedsActivity feeds) throws ClassNotFoundException {
		// Position 0 must be a post, so the graph needs at least one post in the first window.
		row(feeds, 0).findViewById(R.id.imageViewFBLike).performClick();
		Intent intent = next(feeds);
		assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());
		start(intent);
	}

	static ListView list(FeedsActivity feeds) {
		return (ListView) feeds.findViewById(R.id.listViewFeeds);
	}

	static List<FeedsObj> posts(FeedsActivity feeds) {
		List<FeedsObj> posts = new ArrayList<FeedsObj>();
		ListAdapter adapter = list(feeds).getAdapter();
		// Skips rows that are not posts, such as the more row. Yields an empty list while no
		// adapter is set.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof FeedsObj) {
				posts.add((FeedsObj) adapter.getItem(i));
			}
		}
		return posts;
	}

	static View row(FeedsActivity feeds, int position) {
		// Builds a fresh view without a convertView, so it reflects the item's current state.
		return list(feeds).getAdapter().getView(position, null, list(feeds));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int drawable(View view, int id) {
		// Compares drawables by the resource id they were created from, not by pixels.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The character drawable that a post's author, character and emotion name. */
	int character(FeedsObj post) {
		// Joins CHAR, gender, character name, emotion name and expression with underscores. For a
		// male author with character 004 who is happy, that is CHAR + "male_004_happy_" +
		// expression. getIdentifier returns 0 when no such drawable exists, which FeedTest checks
		// against.
		return context.getResources().getIdentifier(Utility.CHAR + post.getAuthor().getGender() + "_"
				+ post.getCharacterName() + "_" + post.getEmotion().getName() + "_"
				+ post.getEmotion().getExpression(), "drawable", context.getPackageName());
	}

	static View page(ViewPager pager, String message) {
		// Only pages the pager has laid out are its children, so tests set the current item and
		// idle before searching.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (message.equals(text(pager.getChildAt(i), R.id.textViewMessage))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + message);
	}

	static boolean showsBanner(Activity activity) {
		// True only when the first child of the banner container is an AdView.
		return ((LinearLayout) activity.findViewById(R.id.layoutAdView)).getChildAt(0) instanceof AdView;
	}
}
