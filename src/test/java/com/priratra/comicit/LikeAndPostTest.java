/*
 * Scenarios for liking and writing: the publish-permission detour, like and unlike on a feed row,
 * a refused like, posting to the feed, commenting on a post, and liking comments. Most tests use
 * POST, Bob's post 2_1 with Cid's comment 2_1_1. They call grantPublish first so that later
 * actions skip PermissionsActivity.
 */
package com.priratra.comicit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LikeAndPostTest extends AppTestBase {

	/**
	 * Ten minutes old, so it lands in the first feed window. Its one comment is five minutes old.
	 */
	static final String POST = "{'id':'2_1','actor':'2','message':'Hi','age':600,"
			+ "'comments':[{'id':'2_1_1','from':'3','text':'Yo','age':300}]}";

	@Test
	public void likeWithoutPermissionOpensPermissionsWhichGrantsAndCloses() throws Exception {
		graph(POST);
		FeedsActivity feeds = signIn();
		row(feeds, 0).findViewById(R.id.imageViewFBLike).performClick();
		idle();
		// Without the permission the tap sends nothing, so the count stays 0.
		assertEquals(0, posts(feeds).get(0).getLikesCount());
		Intent intent = next(feeds);
		assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());
		PermissionsActivity permissions = start(intent);
		// Starting PermissionsActivity grants the publish set, and the activity finishes itself on
		// the answer.
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Utility.PUBLISH_PERMISSIONS));
		assertTrue(permissions.isFinishing());
	}

	@Test
	public void likeThenUnlikeFlipsCountAndIcon() throws Exception {
		graph(POST);
		FeedsActivity feeds = signIn();
		grantPublish(feeds);
		// After grantPublish the same tap sends the like. The toast and a freshly built row show
		// the result.
		row(feeds, 0).findViewById(R.id.imageViewFBLike).performClick();
		idle();
		assertEquals(feeds.getString(R.string.you_like), ShadowToast.getTextOfLatestToast());
		View row = row(feeds, 0);
		assertEquals("1", text(row, R.id.textViewLikes));
		assertEquals(R.drawable.fblike_on, drawable(row, R.id.imageViewFBLike));

		// A second tap on the same post unlikes it, so the count drops back to 0.
		row.findViewById(R.id.imageViewFBLike).performClick();
		idle();
		assertEquals(feeds.getString(R.string.you_dont_like), ShadowToast.getTextOfLatestToast());
		row = row(feeds, 0);
		assertEquals("0", text(row, R.id.textViewLikes));
		assertEquals(R.drawable.fblike_off, drawable(row, R.id.imageViewFBLike));
	}

	@Test
	public void aRefusedLikeShowsTheErrorAndChangesNothing() throws Exception {
		graph(POST);
		FeedsActivity feeds = signIn();
		grantPublish(feeds);
		// The new graph has no posts, so the like request fails, and its error text names the post
		// id.
		graph(""); // the post is gone from the server
		row(feeds, 0).findViewById(R.id.imageViewFBLike).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("2_1"));
		// After the failure both the count and the like flag keep their old values.
		assertEquals(0, posts(feeds).get(0).getLikesCount());
		assertFalse(posts(feeds).get(0).isUserLikes());
	}

	@Test
	public void aPostIsSentAndShownOnTopOfTheFeed() throws Exception {
		graph(POST);
		FeedsActivity feeds = signIn();
		grantPublish(feeds);
		// The chat item opens PostActivity without a post id, so the text goes to me/feed.
		shadowOf(feeds).clickMenuItem(R.id.menu_item_chat);
		Intent intent = next(feeds);
		PostActivity post = start(intent);
		((EditText) post.findViewById(R.id.editTextMessage)).setText("Hello :)");
		post.findViewById(R.id.buttonSend).performClick();
		idle();
		assertTrue(post.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		Intent result = shadowOf(post).getResultIntent();
		// The id the server gave the new post, compared with the list's top row below.
		String id = result.getStringExtra(post.getString(R.string.var_post_id));

		// Returning the result puts the new post at position 0. Its ':)' makes the emotion happy.
		shadowOf(feeds).receiveResult(intent, Activity.RESULT_OK, result);
		FeedsObj top = posts(feeds).get(0);
		assertEquals(id, top.getId());
		assertEquals("Hello :)", top.getMessage());
		assertEquals("happy", top.getEmotion().getName());
		// the server has it too
		FeedsActivity again = signIn();
		assertEquals(id, posts(again).get(0).getId());
	}

	@Test
	public void sendingNeedsPermissionAndAnEmptyMessageIsRefused() throws Exception {
		graph(POST);
		FeedsActivity feeds = signIn();
		shadowOf(feeds).clickMenuItem(R.id.menu_item_chat);
		PostActivity post = start(next(feeds));
		// Without the publish permission, send only opens PermissionsActivity and sends nothing.
		post.findViewById(R.id.buttonSend).performClick();
		assertEquals(PermissionsActivity.class.getName(), next(post).getComponent().getClassName());

		grantPublish(feeds);
		// With the permission, the empty message reaches the server. Its error mentions message,
		// and the screen stays open.
		post.findViewById(R.id.buttonSend).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("message"));
		assertFalse(post.isFinishing());
	}

	@Test
	public void aCommentIsSentShownLastAndCanBeLiked() throws Exception {
		graph(POST);
		FeedsActivity feeds = signIn();
		grantPublish(feeds);
		// Tapping post 2_1 at position 0 opens CommentsActivity for it.
		list(feeds).performItemClick(null, 0, 0);
		CommentsActivity comments = start(next(feeds));
		shadowOf(comments).clickMenuItem(R.id.menu_item_chat);
		Intent intent = next(comments);
		// The chat item in comments passes the post id, so the text is sent as a comment on 2_1.
		assertEquals("2_1", intent.getStringExtra(comments.getString(R.string.var_post_id)));
		PostActivity post = start(intent);
		((EditText) post.findViewById(R.id.editTextMessage)).setText("Nice XD");
		post.findViewById(R.id.buttonSend).performClick();
		idle();
		// The comment result goes back to the comments screen, not to the feed.
		shadowOf(comments).receiveResult(intent, Activity.RESULT_OK, shadowOf(post).getResultIntent());
		idle();

		ViewPager pager = (ViewPager) comments.findViewById(R.id.pager);
		// Three pages: the post, Cid's comment and the new comment, which comes last.
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the last page makes the pager lay it out, so page can find it.
		pager.setCurrentItem(2);
		idle();
		View page = page(pager, "Nice XD");
		page.findViewById(R.id.imageViewFBLike).performClick();
		idle();
		assertEquals(comments.getString(R.string.you_like), ShadowToast.getTextOfLatestToast());

		// a fetched comment is liked itself, not its post
		page(pager, "Yo").findViewById(R.id.imageViewFBLike).performClick();
		idle();
		// Read back from the server after liking comment 2_1_1, post 2_1 must still have no likes.
		assertEquals(0, posts(signIn()).get(0).getLikesCount());
	}

	@Test
	public void aPostIsShownOnAFeedThatHasNoPostsYet() throws Exception {
		graph("");
		FeedsActivity feeds = signIn();
		shadowOf(feeds).clickMenuItem(R.id.menu_item_chat);
		// A result built by hand: id 1_1 at time 1 second, in the same extras PostActivity
		// returns.
		Intent result = new Intent().putExtra(feeds.getString(R.string.var_post_id), "1_1")
				.putExtra(feeds.getString(R.string.var_message), "First :)").putExtra(feeds.getString(R.string.var_time), 1L);
		shadowOf(feeds).receiveResult(next(feeds), Activity.RESULT_OK, result);
		// Even on an empty list the new post becomes the first row.
		assertEquals("1_1", posts(feeds).get(0).getId());
	}
}
