/*
 * Robolectric tests that drive the app's screens end to end. Most tests hand the base class a
 * graph (the one-post PHOTO below, or an empty string), sign in to reach the feed, then click
 * rows, menu items and gallery entries. They check the dialogs, started intents and views that
 * result. Each screen opened from another is followed by taking the next started intent and
 * starting it. Picture pop-ups are inspected through the latest AlertDialog and the address the
 * image loader is loading for its image view, via popup() and loading(). Steps whose results
 * arrive later are followed by idle() before asserting.
 */
package com.priratra.comicit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestBase {

	/**
	 * One photo post by user 2 with an empty message and a small-size picture address ending in
	 * _s.jpg. The stub Graph turns each age into a time that many seconds before it loaded the
	 * file. So comment c1 (age 300) is older than c2 (age 200) and comes first among the comments.
	 */
	static final String PHOTO = "{'id':'2_1','actor':'2','message':'','age':600,'type':247,"
			+ "'attachment':{'media':[{'href':'http://h.invalid/p','type':'photo','src':'http://s.invalid/p_s.jpg','alt':''}],'name':'Beach'},"
			+ "'comments':[{'id':'c1','from':'3','text':'So sad :(','age':300},{'id':'c2','from':'2','text':'XD','age':200}]}";

	/**
	 * Read again after every step, so it always looks inside the dialog shown most recently.
	 */
	static View popup() {
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layoutPopup);
	}

	/**
	 * The image loader keeps the memory-cache key for each view, which is the address followed by
	 * the target size, so callers compare with startsWith rather than equals.
	 */
	static String loading(View popup) {
		return ImageLoader.getInstance().getLoadingUriForView(
				(android.widget.ImageView) popup.findViewById(R.id.imageViewPopup));
	}

	@Test
	public void mediaIconOpensThePictureWithItsAltText() throws Exception {
		graph(PHOTO);
		FeedsActivity feeds = signIn();
		View row = row(feeds, 0);
		assertEquals(feeds.getString(R.string.shared_photo), text(row, R.id.textViewMessage));
		row.findViewById(R.id.imageViewMedia).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// the small photo's address is turned into the normal one
		assertTrue(loading(popup()).startsWith("http://s.invalid/p_n.jpg"));
	}

	@Test
	public void loadPhotoAddressRules() throws Exception {
		graph(PHOTO); // the feed's adapter sets up the image loader
		FeedsActivity feeds = signIn();
		DisplayImageOptions options = new DisplayImageOptions.Builder().build();
		Utility.loadPhoto("link", "http://x.invalid/i?w=1&url=http%3A%2F%2Fy.invalid%2Fa.jpg", "http://l.invalid",
				"alt", feeds, null, ImageLoader.getInstance(), options);
		assertTrue(loading(popup()).startsWith("http://y.invalid/a.jpg"));
		popup().performClick();
		assertEquals("http://l.invalid", next(feeds).getDataString());

		// For a video, the thumbnail's _t.jpg becomes _n.jpg, as _s.jpg does for photos, and the
		// imageViewVideo mark is made visible.
		Utility.loadPhoto("video", "http://v.invalid/v_t.jpg", "h", "alt", feeds, null, ImageLoader.getInstance(), options);
		assertTrue(loading(popup()).startsWith("http://v.invalid/v_n.jpg"));
		assertEquals(View.VISIBLE, popup().findViewById(R.id.imageViewVideo).getVisibility());

		// With an empty source the popup falls back to the no_image drawable and shows the alt
		// text, and a tap on the picture still opens the link.
		Utility.loadPhoto("photo", "", "http://n.invalid", "no source", feeds, null, ImageLoader.getInstance(), options);
		View popup = popup();
		assertEquals(R.drawable.no_image, drawable(popup, R.id.imageViewPopup));
		assertEquals("no source", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.textViewAlt));
		popup.findViewById(R.id.imageViewPopup).performClick();
		assertEquals("http://n.invalid", next(feeds).getDataString());
	}

	@Test
	public void aPictureThatFailsToLoadShowsTheErrorText() throws Exception {
		graph(PHOTO);
		FeedsActivity feeds = signIn();
		Utility.loadPhoto("photo", "file:///no/such/p_s.jpg", "h", "alt", feeds, null, ImageLoader.getInstance(),
				new DisplayImageOptions.Builder().build());
		View window = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		String error = feeds.getString(R.string.message_error);
		// The load fails off the main thread, so the loop waits up to 100 × 50 ms (about five
		// seconds), calling idle() between checks, until the error text replaces the alt text.
		for (int i = 0; i < 100 && !error.equals(text(window, R.id.textViewAlt)); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(error, text(window, R.id.textViewAlt));
		assertEquals(View.GONE, window.findViewById(R.id.progressBarLoading).getVisibility());
	}

	@Test
	public void tappingAPostOpensItsCommentsOnePageEach() throws Exception {
		graph(PHOTO);
		FeedsActivity feeds = signIn();
		// Position 0 is the PHOTO post. The click starts CommentsActivity with the post as a
		// serializable extra under R.string.var_feed.
		list(feeds).performItemClick(null, 0, 0);
		Intent intent = next(feeds);
		FeedsObj post = (FeedsObj) intent.getSerializableExtra(feeds.getString(R.string.var_feed));
		assertEquals("2_1", post.getId());
		CommentsActivity comments = start(intent);
		ViewPager pager = (ViewPager) comments.findViewById(R.id.pager);
		// One page more than the post's two comments.
		assertEquals(3, pager.getAdapter().getCount());
		View page = page(pager, "So sad :(");
		assertEquals("Cid", text(page, R.id.textViewName));
		int sad = drawable(page, R.id.imageViewCharacter);
		// The ":(" comment from user 3 gets a sad face of one of the female characters 001 to 005,
		// in variant 1 to 3.
		assertTrue(comments.getResources().getResourceEntryName(sad).matches("char_female_00[1-5]_sad_[1-3]"));
		// the post's author keeps the character of the post
		pager.setCurrentItem(2);
		idle();
		String name = comments.getResources().getResourceEntryName(drawable(page(pager, "XD"), R.id.imageViewCharacter));
		// XD comes from user 2, the post's author, so its page reuses the post's character with a
		// laughing face. Cutting the last two characters drops the _N variant: char_male_X_laugh_2
		// gives char_male_X_laugh.
		assertEquals("char_male_" + post.getCharacterName() + "_laugh", name.substring(0, name.length() - 2));
		assertTrue(showsBanner(comments));
	}

	@Test
	public void myCharacterIsSavedAndUsedForMyPosts() throws Exception {
		graph("");
		FeedsActivity feeds = signIn();
		shadowOf(feeds).clickMenuItem(R.id.menu_item_me);
		UserActivity user = start(next(feeds));
		Gallery characters = (Gallery) user.findViewById(R.id.galleryCharacter);
		Gallery colors = (Gallery) user.findViewById(R.id.galleryColor);
		assertArrayEquals(Utility.mImageIdsFemales, ((ImageAdapter) characters.getAdapter()).mImageIds);
		assertEquals(216, colors.getAdapter().getCount());
		select(characters, 2);
		select(colors, 10);
		assertEquals(Utility.mImageIdsFemales[2], drawable(user.findViewById(R.id.layoutCharacter), R.id.imageViewCharacter));
		shadowOf(user).clickMenuItem(R.id.menu_item_accept);
		assertEquals(user.getString(R.string.character_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		FeedsObj mine = Utility.getCharacterByIdUser(context, new DBHelper(context), new FeedsObj(), Utility.getUser(context));
		// Gallery position 2 is stored and read back as character 003. Names are the position plus
		// one in three digits, just as position 1 gives 002 for Bob in the friend test.
		assertEquals("003", mine.getCharacterName());
		assertEquals(Utility.mColorIds[10], mine.getColorClothes());
	}

	/**
	 * Calls the gallery's listener directly, with no view and an id equal to the position, so the
	 * screen reacts as to a user's choice. The gallery's own selected position is not changed by
	 * this.
	 */
	static void select(Gallery gallery, int position) {
		AdapterView.OnItemSelectedListener listener = gallery.getOnItemSelectedListener();
		listener.onItemSelected(gallery, null, position, position);
	}

	@Test
	public void friendsAreSortedByNameAndOpenTheirCharacter() throws Exception {
		graph("");
		FeedsActivity feeds = signIn();
		shadowOf(feeds).clickMenuItem(R.id.menu_item_friends);
		FriendsActivity friends = start(next(feeds));
		ListView list = (ListView) friends.findViewById(R.id.listViewFriends);
		// The list is ordered by name, so Bob is at 0 and Cid at 1, and a click at 1 must open
		// Cid's screen with his id 3.
		assertEquals("Bob", ((UserObj) list.getAdapter().getItem(0)).getName());
		assertEquals("Cid", text(list.getAdapter().getView(1, null, list), R.id.textViewName));
		list.performItemClick(null, 1, 1);
		Intent intent = next(friends);
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra(friends.getString(R.string.var_id)));
		assertEquals("Cid", intent.getStringExtra(friends.getString(R.string.var_name)));
		assertTrue(showsBanner(friends));
	}

	@Test
	public void aFriendsCharacterIsStoredThenUpdatedAndUsedForTheirPosts() throws Exception {
		graph("");
		signIn();
		// Literal extra keys, which the friend test reads back through R.string.var_id and
		// R.string.var_name.
		Intent intent = new Intent(context, UserActivity.class).putExtra("id", "2").putExtra("name", "Bob");
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, intent).create();
		UserActivity user = controller.get();
		// Right after create, the friend's character choice stays hidden until the gender has been
		// answered.
		assertEquals(View.GONE, user.findViewById(R.id.layoutCharacter).getVisibility());
		controller.start().resume().visible(); // runs the Graph's answer with the gender
		assertEquals(View.VISIBLE, user.findViewById(R.id.layoutCharacter).getVisibility());
		Gallery characters = (Gallery) user.findViewById(R.id.galleryCharacter);
		assertArrayEquals(Utility.mImageIdsMales, ((ImageAdapter) characters.getAdapter()).mImageIds);
		select(characters, 4);
		select((Gallery) user.findViewById(R.id.galleryColor), 7);
		shadowOf(user).clickMenuItem(R.id.menu_item_accept);
		DBHelper db = new DBHelper(context);
		// The friend's row keeps the gallery position (4) and the gender that came from the Graph.
		assertEquals(4, db.getFriendById("2").getCharacter());
		assertEquals("male", db.getFriendById("2").getGender());

		// Starting again with the same intent restores position 4 from the stored row. Accepting 1
		// then overwrites that row instead of adding a second friend.
		user = start(intent);
		characters = (Gallery) user.findViewById(R.id.galleryCharacter);
		assertEquals(4, characters.getSelectedItemPosition());
		select(characters, 1);
		shadowOf(user).clickMenuItem(R.id.menu_item_accept);
		assertEquals(1, db.getFriendById("2").getCharacter());
		assertEquals(1, db.getAllFriends().size());

		UserObj bob = new UserObj();
		bob.setId("2");
		// Bob's posts use stored position 1 as 002, and the colour chosen earlier at index 7 is
		// kept although only the character changed.
		FeedsObj post = Utility.getCharacterByIdUser(context, db, new FeedsObj(), bob);
		assertEquals("002", post.getCharacterName());
		assertEquals(Utility.mColorIds[7], post.getColorClothes());
	}

	@Test
	public void helpShowsOnePagePerText() throws Exception {
		HelpActivity help = start(new Intent(context, HelpActivity.class));
		String[] texts = help.getResources().getStringArray(R.array.helpText);
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		assertEquals(texts.length, pager.getAdapter().getCount());
		assertTrue(help.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		View page = pager.getChildAt(0);
		assertEquals(texts[0], text(page, R.id.textViewHelp));
		// The first page's image is the drawable whose name is the first helpImage entry, resolved
		// to an id through getIdentifier.
		assertEquals(help.getResources().getIdentifier(help.getResources().getStringArray(R.array.helpImage)[0],
				"drawable", help.getPackageName()), drawable(page, R.id.imageViewHelp));
	}

	@Test
	public void helpAndCommentPagesComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
		// recreate() destroys the activity and builds a new instance, so the pages checked here
		// must have been rebuilt by that new instance.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().recreate().get();
		idle();
		assertEquals(help.getResources().getStringArray(R.array.helpText)[0],
				text(((ViewPager) help.findViewById(R.id.pager)).getChildAt(0), R.id.textViewHelp));

		graph(PHOTO);
		FeedsActivity feeds = signIn();
		list(feeds).performItemClick(null, 0, 0);
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, next(feeds)).setup().recreate().get();
		idle();
		assertEquals("Cid", text(page((ViewPager) comments.findViewById(R.id.pager), "So sad :("), R.id.textViewName));
	}

	@Test
	public void aboutOpensFromTheFeedAndUpClosesIt() throws Exception {
		graph("");
		FeedsActivity feeds = signIn();
		shadowOf(feeds).clickMenuItem(R.id.menu_item_about);
		AboutActivity about = start(next(feeds));
		assertNotNull(about.findViewById(android.R.id.content));
		// Up (android.R.id.home) is handled by finishing the about screen.
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}
}
