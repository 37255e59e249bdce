/*
 * Lets the user pick a character and background colour for themselves or for a friend, then saves
 * the choice. With extras it edits the friend named by them: stored values come from DBHelper, or
 * if none are stored the friend's gender is fetched from the Graph API and character and colour
 * start at 0. Without extras it edits the signed-in user read through Utility.getUser. setImages
 * builds both galleries once gender is known, their selection listeners keep character and color
 * in step, and the accept menu item saves them to the database or through Utility.saveCharacter.
 */
package com.priratra.comicit;

import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends SherlockActivity {
	
	private int[] mImageIds;
	private ImageAdapter adapter;
	private ColorAdapter adapterColor;
	private Gallery gallery;
	private Gallery colors;
	private ImageView imageView;
	private RelativeLayout layout;
	
	private UserObj user = new UserObj();
	DBHelper dbHelper;
	/**
	 * -1 until values are loaded; each path sets them before setImages indexes the arrays with
	 * them.
	 */
	private int character = -1;
	private int color = -1;
	private boolean isMe = false;
	
	private String id;
	private String name;
	private String gender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_user);
		setSupportProgressBarIndeterminateVisibility(false);
		
		dbHelper = new DBHelper(getApplicationContext());
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString(getString(R.string.var_id));
			name = bundle.getString(getString(R.string.var_name));
			// A friend already in the database is shown with its stored gender, character and
			// colour, with no network request.
			user = dbHelper.getFriendById(id);
			if (user != null) {
				gender = user.getGender();
				character = user.getCharacter();
				color = user.getColor();
				setImages();
			} else {
				Session session = Session.getActiveSession();
				setSupportProgressBarIndeterminateVisibility(true);
				Request.executeGraphPathRequestAsync(session, id, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// A JSON error falls back to "male", and finally runs setImages in every
						// case; when there is no graph object gender stays unset, and setImages
						// then picks the male set.
						try {
							GraphObject graphObject = response.getGraphObject();
							JSONObject json = graphObject != null ? graphObject.getInnerJSONObject() : null;
							if (json != null) {
								gender = json.getString(getString(R.string.var_gender));								
							}
						} catch (JSONException e) {
							gender = "male";
						} finally {
							setImages();
						}
						setSupportProgressBarIndeterminateVisibility(false);
					}
				});
				// Set right after the request starts; setImages, which indexes with them, runs
				// only in the callback.
				character = 0;
				color = 0;
			}
			isMe = false;
		} else {
			user = Utility.getUser(getApplicationContext());
			id = user.getId();
			name = user.getName();
			gender = user.getGender();
			character = user.getCharacter();
			color = user.getColor();
			// For the signed-in user an unset character or colour (-1) starts at the first entry.
			if (character == -1) {
				character = 0;
			}
			if (color == -1) {
				color = 0;
			}
			isMe = true;
			setImages();
		}
		
		getSupportActionBar().setTitle(name);
		getSupportActionBar().setSubtitle(R.string.select_character);
	}
	
	private void setImages() {
		// Only the exact value "female" selects the female set; null or any other value gives the
		// male set.
		if ("female".equals(gender)) {
			mImageIds = Utility.mImageIdsFemales;
		} else {
			mImageIds = Utility.mImageIdsMales;
		}
		adapter = new ImageAdapter(getApplicationContext(), mImageIds);
		adapterColor = new ColorAdapter(getApplicationContext());

		gallery = (Gallery) findViewById(R.id.galleryCharacter);
		colors = (Gallery) findViewById(R.id.galleryColor);
		imageView = (ImageView) findViewById(R.id.imageViewCharacter);
		layout = (RelativeLayout) findViewById(R.id.layoutCharacter);

		gallery.setAdapter(adapter);
		colors.setAdapter(adapterColor);
		// The saved indices preselect both galleries and must lie within their arrays.
		gallery.setSelection(character);
		colors.setSelection(color);
		// The preview is drawn at once from the saved indices rather than waiting for a selection
		// event.
		imageView.setImageResource(adapter.mImageIds[character]);
		imageView.setBackgroundColor(getResources().getColor(adapterColor.mColorIds[color]));
		layout.setVisibility(View.VISIBLE);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				imageView.setImageResource(adapter.mImageIds[position]);
				character = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected both preview and stored index fall back to the first
				// entry.
				imageView.setImageResource(adapter.mImageIds[0]);
				character = 0;
			}
		});

		colors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				imageView.setBackgroundColor(getResources().getColor(
						adapterColor.mColorIds[position]));
				color = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				imageView.setBackgroundColor(getResources().getColor(
						adapterColor.mColorIds[0]));
				color = 0;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_user, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_accept:
			// The signed-in user's choice goes through Utility.saveCharacter; a friend's is built
			// into a new UserObj and written to the database.
			if (isMe) {
				Utility.saveCharacter(getApplicationContext(), character, color);
			} else {
				user = new UserObj();
				user.setId(id);
				user.setName(name);
				user.setGender(gender);
				user.setCharacter(character);
				user.setColor(color);
				// saveFriend is tried first; if it throws SQLException the same record is written
				// with updateFriend.
				try {
					dbHelper.saveFriend(user);
				} catch (SQLException e) {
					dbHelper.updateFriend(user);
				}
			}
			
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
			
			// The dialog's button finishes the activity, so it closes only after the user
			// acknowledges the save.
			Utility.message(this, getString(R.string.app_name), getString(R.string.character_saved), onClickListener);
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}
}
