/*
 * Feed scenarios run against the graph file: sign-in, the six-hour windows of posts, paging with
 * the more row, retries over empty windows, log-out and the ad banner. Each test writes its graph,
 * signs in through MainActivity and inspects the FeedsActivity list through the AppTestBase
 * helpers.
 */
package com.priratra.comicit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedTest extends AppTestBase {

	@Test
	public void signInSavesTheUserPreparesFriendsAndOpensTheFeed() throws Exception {
		// An empty post list still gives the me profile that sign-in saves.
		graph("");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button button = (Button) main.findViewById(R.id.buttonLogin);
		assertEquals(main.getString(R.string.sign_in), button.getText().toString());
		button.performClick();
		idle();
		assertEquals(FeedsActivity.class.getName(), next(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		UserObj me = Utility.getUser(context);
		assertEquals("1", me.getId());
		assertEquals("Ana", me.getName());
		assertEquals("female", me.getGender());
		// the friend table was copied from the asset
		assertTrue(new DBHelper(context).getAllFriends().isEmpty());
	}

	@Test
	public void feedShowsTheLastSixHoursNewestFirstWithEachAuthorsCharacter() throws Exception {
		// Bob's post is an hour old, liked by me (1) and Cid, with a photo and one comment. Cid's
		// post is ten minutes old. The third is seven hours old, which puts it outside the first
		// six-hour window.
		graph("{'id':'2_1','actor':'2','message':'Great :) :) XD','age':" + HOUR + ",'likes':['1','3'],'type':247,"
				+ "'attachment':{'media':[{'href':'h','type':'photo','src':'s','alt':'a'}]},"
				+ "'comments':[{'id':'c','from':'3','text':'ok'}]},"
				+ "{'id':'3_1','actor':'3','message':'Rain :(','age':600},"
				+ "{'id':'2_2','actor':'2','message':'old','age':" + 7 * HOUR + "}");
		FeedsActivity feeds = signIn();
		// Newest first: Cid's 600-second post comes before Bob's 3600-second one. The seven-hour
		// post is left out, which gives two.
		assertEquals("3_1", posts(feeds).get(0).getId());
		assertEquals(2, posts(feeds).size());

		FeedsObj post = posts(feeds).get(1);
		// Two :) against one XD makes happy the most matched emotion.
		assertEquals("happy", post.getEmotion().getName());
		View row = row(feeds, 1);
		assertEquals("Bob", text(row, R.id.textViewName));
		assertEquals("Great :) :) XD", text(row, R.id.textViewMessage));
		assertEquals("1", text(row, R.id.textViewComments));
		assertEquals("2", text(row, R.id.textViewLikes));
		assertEquals(Utility.dateTimeFormat.format(new java.util.Date(post.getCreatedTime() * 1000L)),
				text(row, R.id.textViewCreated));
		// fblike_on because me (1) is among the likers. Row 0, Cid's post with no likes, shows
		// fblike_off below.
		assertEquals(R.drawable.fblike_on, drawable(row, R.id.imageViewFBLike));
		assertEquals(R.drawable.type_photo, drawable(row, R.id.imageViewMedia));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewMedia).getVisibility());
		assertTrue(character(post) != 0);
		assertEquals(character(post), drawable(row, R.id.imageViewCharacter));
		assertEquals(context.getResources().getColor(post.getColorClothes()),
				((ColorDrawable) row.findViewById(R.id.imageViewCharacter).getBackground()).getColor());
		assertEquals(R.drawable.fblike_off, drawable(row(feeds, 0), R.id.imageViewFBLike));
	}

	@Test
	public void moreAppendsTheNextSixHours() throws Exception {
		graph("{'id':'2_1','actor':'2','message':'new','age':" + HOUR + "},"
				+ "{'id':'2_2','actor':'2','message':'older','age':" + 7 * HOUR + "}");
		FeedsActivity feeds = signIn();
		// Only the one-hour post falls in the first window.
		assertEquals(1, posts(feeds).size());
		// Position 1 is the more row, right after the single post.
		list(feeds).performItemClick(null, 1, 0);
		list(feeds).performItemClick(null, 1, 0); // a second tap while the window loads
		idle();
		// Two posts, not three, shows the second tap did not load the same window again.
		assertEquals(2, posts(feeds).size());
		assertEquals("2_2", posts(feeds).get(1).getId());
		// both posts of one author keep one character
		assertEquals(posts(feeds).get(0).getCharacterName(), posts(feeds).get(1).getCharacterName());
	}

	@Test
	public void emptyWindowsAreRetriedEightTimesThenMoreGoesOn() throws Exception {
		// 57 hours back is the tenth window: the first fetch and its 8 retries stop short of it
		graph("{'id':'2_1','actor':'2','message':'far','age':" + 57 * HOUR + "}");
		FeedsActivity feeds = signIn();
		// The first fetch plus eight retries covers nine windows, hours 0 to 54, and all are
		// empty. The feed stops there and shows only the more row at position 0.
		assertTrue(posts(feeds).isEmpty());
		assertEquals(feeds.getString(R.string.more),
				text(list(feeds), R.id.textViewName));
		// Tapping more fetches the tenth window, 54 to 60 hours back, which holds the 57-hour
		// post.
		list(feeds).performItemClick(null, 0, 0);
		idle();
		assertEquals("2_1", posts(feeds).get(0).getId());
	}

	@Test
	public void theWindowAfterAnEmptyOneIsFetchedAndMoreGoesOnFromTheNext() throws Exception {
		// The 7-hour post falls in the second window (6 to 12 hours) and the 13-hour one in the
		// third (12 to 18). The first window is empty.
		graph("{'id':'2_1','actor':'2','message':'second window','age':" + 7 * HOUR + "},"
				+ "{'id':'2_2','actor':'2','message':'third window','age':" + 13 * HOUR + "}");
		FeedsActivity feeds = signIn();
		// The empty first window led straight to the second, which gives one post.
		assertEquals(1, posts(feeds).size());
		// More continues with the third window instead of repeating the second.
		list(feeds).performItemClick(null, 1, 0);
		idle();
		assertEquals("2_2", posts(feeds).get(1).getId());
	}

	@Test
	public void logOutFromTheFeedShowsTheSignInScreenAgain() throws Exception {
		graph("");
		FeedsActivity feeds = signIn();
		// The log-out item starts MainActivity with the logged-in extra. next reads that intent
		// back.
		shadowOf(feeds).clickMenuItem(R.id.menu_item_logout);
		Intent intent = next(feeds);
		// Built from that intent, so this screen is in log-out mode and its button reads log out.
		MainActivity logout = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Button button = (Button) logout.findViewById(R.id.buttonLogin);
		assertEquals(logout.getString(R.string.log_out), button.getText().toString());
		button.performClick();
		assertFalse(Session.getActiveSession().getState().isOpened());
		assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
		assertTrue(logout.isFinishing());

		// Hands the log-out result back to the feed, which then finishes and starts a fresh
		// MainActivity.
		shadowOf(feeds).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(feeds.isFinishing());
		MainActivity main = start(next(feeds));
		assertEquals(main.getString(R.string.sign_in),
				((Button) main.findViewById(R.id.buttonLogin)).getText().toString());
		// With the session closed, the new start screen does not jump to the feed.
		assertNull(next(main));
	}

	@Test
	public void feedShowsTheAdBanner() throws Exception {
		graph("");
		FeedsActivity feeds = signIn();
		// The banner's AdView must be in place right after sign-in.
		assertTrue(showsBanner(feeds));
	}
}
