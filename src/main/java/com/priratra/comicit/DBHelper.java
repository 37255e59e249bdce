/*
 * Keeps a local SQLite database that is seeded by copying a bundled asset file, and reads and
 * writes rows of its friend table. The constructor opens the database, and this is when the
 * platform calls onCreate or onUpgrade. Those callbacks only set flags. initializeDatabase acts on
 * the flags afterwards: on create it copies the asset over the new file; on upgrade it first reads
 * every friend into listFriends, deletes the database, copies the asset and inserts the saved rows
 * again. Every query goes through the shared mDb handle, which open() refreshes after the file has
 * been replaced.
 */
package com.priratra.comicit;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "data.db";
	public static final int DATABASE_VERSION = 1;
	
    private final Context mContext;
    private SQLiteDatabase mDb;
    /**
     * Set inside getWritableDatabase by onCreate or onUpgrade and read only by initializeDatabase;
     * neither flag is ever cleared.
     */
    private boolean mCreateDatabase = false;
    private boolean mUpgradeDatabase = false;
    /**
     * Friends read by backupData before an upgrade, kept here so that restoreData can insert them
     * into the freshly copied database.
     */
    private List<UserObj> listFriends = new ArrayList<UserObj>();


    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Opening here is what makes the platform run onCreate or onUpgrade, so the flags are
        // already set when initializeDatabase is called later.
        open();
    }	
	
	public void initializeDatabase()
	{
		getWritableDatabase();
		if (mUpgradeDatabase)
		{
			// The backup must run before the delete, because backupData reads the old rows through
			// mDb.
			backupData();
			mContext.deleteDatabase(DATABASE_NAME);
		}
		if (mCreateDatabase || mUpgradeDatabase)
		{
			try
			{
				copyDatabase();
				if (mUpgradeDatabase)
				{
					restoreData();
				}
			}
			catch (IOException e)
			{
				// An IOException is rethrown as an Error, which is unchecked, so callers have no
				// checked exception to handle.
				throw new Error("Error copying database");
			}
		}
	}
	
	private void copyDatabase() throws IOException
	{
		// Closing releases the helper's database before the file is overwritten; the open() at the
		// end gives mDb a new handle, because the old one was closed.
		close();
		InputStream is = mContext.getAssets().open(DATABASE_NAME + ".sqlite");
		String outFileName = mContext.getDatabasePath(DATABASE_NAME).getPath();
		OutputStream os = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, so the loop ends there.
		while ((length = is.read(buffer)) > 0)
		{
			os.write(buffer, 0, length);
		}
		os.flush();
		os.close();
		is.close();
		open();
	}
	
	public DBHelper open() throws SQLException
    {
        mDb = getWritableDatabase();
        return this;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs while the database is being opened, so the asset copy is deferred to
		// initializeDatabase instead of happening inside this callback.
		mCreateDatabase = true;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		mUpgradeDatabase = true;
	}
    
    /* TABLE FRIENDS */
    
	/* READ */
	
    public List<UserObj> getAllFriends() throws SQLException
    {
    	List<UserObj> list = new ArrayList<UserObj>();
        // Column indexes 0 to 4 follow the select order: _id, name, gender, character, color. An
        // empty table gives an empty list.
        Cursor cursor = mDb.rawQuery("select _id, name, gender, character, color from friend", null);
        while (cursor.moveToNext())
        {
        	UserObj friend = new UserObj();
        	friend.setId(cursor.getString(0));
        	friend.setName(cursor.getString(1));
        	friend.setGender(cursor.getString(2));
        	friend.setCharacter(cursor.getInt(3));
        	friend.setColor(cursor.getInt(4));
        	list.add(friend);
        }
        cursor.close();
        return list;
    }
    
    public UserObj getFriendById(String id) throws SQLException
    {
    	UserObj friend = null;
        Cursor cursor = mDb.rawQuery("select _id, name, gender, character, color from friend where _id = ?", new String[] { id });
        // Returns null when no row has this _id; if several rows match, only the first is used.
        if (cursor.moveToNext())
        {
        	friend = new UserObj();
        	friend.setId(cursor.getString(0));
        	friend.setName(cursor.getString(1));
        	friend.setGender(cursor.getString(2));
        	friend.setCharacter(cursor.getInt(3));
        	friend.setColor(cursor.getInt(4));
        }
        cursor.close();
        return friend;
    }
    
    /* WRITE */
    
    public long saveFriend(UserObj friend) throws SQLException
    {
    	// The insert names _id explicitly, so the friend keeps its own id; executeInsert returns
    	// the new row id, or -1 on failure.
    	String sql = "insert into friend (_id, name, gender, character, color) values (?, ?, ?, ?, ?)";
    	SQLiteStatement st = mDb.compileStatement(sql);
    	st.bindString(1, friend.getId());
    	st.bindString(2, friend.getName());
    	st.bindString(3, friend.getGender());
    	st.bindLong(4, friend.getCharacter());
    	st.bindLong(5, friend.getColor());
    	long id = st.executeInsert();
    	st.close();
    	return id;
    }
    
    public void deleteFriendById(String id) throws SQLException
	{
		// If no row has this id, nothing is deleted and no error is raised.
		String sql = "delete from friend where _id = ?";
		SQLiteStatement st = mDb.compileStatement(sql);
		st.bindString(1, id);
		st.execute();
		st.close();
	}

    public void updateFriend(UserObj friend) throws SQLException
	{
		// The id is bound last because it fills the where clause, the fifth placeholder.
		String sql = "update friend set name = ?, gender = ?, character = ?, color = ? where _id = ?";
		SQLiteStatement st = mDb.compileStatement(sql);
		st.bindString(1, friend.getName());
		st.bindString(2, friend.getGender());
		st.bindLong(3, friend.getCharacter());
		st.bindLong(4, friend.getColor());
		st.bindString(5, friend.getId());
		st.execute();
		st.close();
	}

    private void backupData()
	{
		open();
		listFriends = getAllFriends();
	}

	private void restoreData()
	{
		open();
		// Relies on the copied asset having a friend table with the same five columns that
		// getAllFriends read.
		for(int i=0;i<listFriends.size();i++) // insert all friends again...
		{
			UserObj userObj = listFriends.get(i);
			saveFriend(userObj);
		}
	}
}
