/*
 * Checks the rules behind what the feed draws. They cover which emotion a message gets, and how a
 * character and clothes colour are chosen for an author. They also cover how DBHelper copies,
 * reads and upgrades the friends database. Each test uses the application context from AppTestBase
 * without signing in.
 */
package com.priratra.comicit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class RulesTest extends AppTestBase {

	static EmotionObj emotion(String message) {
		// A new parser per call, so no state carries over between messages.
		return new EmotionParser().getEmotion(message);
	}

	@Test
	public void emotionIsTheMostMatchedTiesGoToTheEarlierAndCaseIsIgnored() {
		// :) and ;) both count for happy, giving level 2 against XD's one match.
		assertEquals("happy", emotion("XD :) ;)").getName());
		assertEquals(2, emotion("XD :) ;)").getLevel());
		// A one-to-one tie between :) and XD goes to laugh, not to the symbol that comes first in
		// the message.
		assertEquals("laugh", emotion(":) XD").getName());
		assertEquals("laugh", emotion("jajaja").getName());
		assertEquals("shame", emotion("oops :$ sorry").getName());
		assertEquals("scream", emotion("AAAAAA :@").getName());
		EmotionObj none = emotion("plain text");
		assertEquals("default", none.getName());
		assertEquals(0, none.getLevel());
		// With nothing matched, the name is default, the level 0 and the expression one of 1, 2 or
		// 3.
		assertTrue(none.getExpression().matches("[1-3]"));
	}

	/**
	 * Name Bob and gender male are fixed. character and color are the stored indices.
	 */
	static UserObj user(String id, int character, int color) {
		UserObj user = new UserObj();
		user.setId(id);
		user.setName("Bob");
		user.setGender("male");
		user.setCharacter(character);
		user.setColor(color);
		return user;
	}

	@Test
	public void characterComesFromTheSavedProfileThenAStoredFriendElseAtRandom() {
		new DBHelper(context).initializeDatabase(); // as MainActivity does
		DBHelper db = new DBHelper(context);
		// The signed-in user is 1, with no character chosen yet.
		Utility.saveUser(context, user("1", 0, 0));
		db.saveFriend(user("2", 3, 4));

		// my own character counts only once it was saved
		FeedsObj mine = Utility.getCharacterByIdUser(context, db, new FeedsObj(), user("1", 0, 0));
		// Before saveCharacter, the user's own character is drawn at random from 001 to 005.
		assertTrue(mine.getCharacterName().matches("00[1-5]"));
		// Saving character 1 and colour 2 gives the name 002, one above the index, and the colour
		// mColorIds[2].
		Utility.saveCharacter(context, 1, 2);
		mine = Utility.getCharacterByIdUser(context, db, new FeedsObj(), user("1", 0, 0));
		assertEquals("002", mine.getCharacterName());
		assertEquals(Utility.mColorIds[2], mine.getColorClothes());

		FeedsObj friend = Utility.getCharacterByIdUser(context, db, new FeedsObj(), user("2", 0, 0));
		// The friend's stored character 3 and colour 4 give 004 and mColorIds[4].
		assertEquals("004", friend.getCharacterName());
		assertEquals(Utility.mColorIds[4], friend.getColorClothes());

		// An unknown id gets a random pick each time. Twenty draws check that every name is 001 to
		// 005 and every colour comes from mColorIds.
		for (int i = 0; i < 20; i++) {
			FeedsObj stranger = Utility.getCharacterByIdUser(context, db, new FeedsObj(), user("77", 0, 0));
			assertTrue(stranger.getCharacterName().matches("00[1-5]"));
			assertTrue(Arrays.toString(Utility.mColorIds).contains(String.valueOf(stranger.getColorClothes())));
		}
	}

	@Test
	public void theHelperThatCopiedTheDatabaseReadsAndWritesIt() {
		DBHelper db = new DBHelper(context);
		db.initializeDatabase();
		db.saveFriend(user("2", 3, 4));
		// The helper that copied the database reads back the friend it just wrote.
		assertEquals(1, db.getAllFriends().size());
	}

	@Test
	public void aNewDatabaseVersionKeepsTheFriends() {
		new DBHelper(context).initializeDatabase(); // as MainActivity does
		DBHelper db = new DBHelper(context);
		db.saveFriend(user("2", 3, 4));
		// Closing releases the open database, so the next helper opens the file again.
		db.close();

		DBHelper upgraded = new DBHelper(context);
		upgraded.close();
		// Raising the helper's expected version by one makes the next open take the upgrade path.
		ReflectionHelpers.setField(SQLiteOpenHelper.class, upgraded, "mNewVersion", DBHelper.DATABASE_VERSION + 1);
		upgraded.initializeDatabase();

		UserObj friend = upgraded.getFriendById("2");
		// The friend's character 3 and colour 4 survive the upgrade.
		assertEquals(3, friend.getCharacter());
		assertEquals(4, friend.getColor());
		SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath(DBHelper.DATABASE_NAME).getPath(), null, 0);
		// The file on disk now carries the raised version.
		assertEquals(DBHelper.DATABASE_VERSION + 1, file.getVersion());
	}
}
