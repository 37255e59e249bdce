/*
 * Lists the signed-in user's friends, sorted by name, above an ad banner. onCreate starts an
 * asynchronous friends request when the active session is open; its callback turns each GraphUser
 * into a UserObj, sorts the list, builds the adapter and hides the progress indicator. Tapping a
 * row opens UserActivity with that friend's id and name as extras. The ad listener callbacks do
 * nothing.
 */
package com.priratra.comicit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsActivity extends SherlockActivity implements AdListener {

	/**
	 * Null until the friends request completes; the adapter shows it and the row click handler
	 * indexes it.
	 */
	private List<UserObj> list;
	private UsersArrayAdapter adapter;
	private ListView listView;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_friends);
		
		adView = Utility.setAdMob(this, adView);
		
		setSupportProgressBarIndeterminateVisibility(true);

		listView = (ListView) findViewById(R.id.listViewFriends);
		listView.setEmptyView(findViewById(R.id.emptyView));

		Session session = Session.getActiveSession();
		SessionState state = session.getState();
		// The request runs only for an opened session; the progress indicator is switched off only
		// inside its callback.
		if (state.isOpened()) {
			Request.executeMyFriendsRequestAsync(session,
					new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> users,
								Response response) {
							list = new ArrayList<UserObj>();
							// A null user list gives an empty list, and null entries are skipped.
							if (users != null) {
								for (GraphUser user : users) {
									if (user != null) {
										UserObj userObj = new UserObj();
										userObj.setId(user.getId());
										userObj.setName(user.getName());
										// Gender is read as a raw Graph property whose key is the
										// var_gender string.
										userObj.setGender((String) user
												.getProperty(getString(R.string.var_gender)));
										list.add(userObj);
									}
								}
							}

							// Sorted by name before the adapter is built, so list positions match
							// the rows shown.
							Collections.sort(list, new UserComparator());

							adapter = new UsersArrayAdapter(
									getApplicationContext(),
									R.layout.list_item_profile_pic, list);
							listView.setAdapter(adapter);

							setSupportProgressBarIndeterminateVisibility(false);
						}
					});
		}

		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the same sorted list the adapter was built from.
				String profileId = list.get(position).getId();
				String name = list.get(position).getName();
				Intent intent = new Intent(getApplicationContext(),
						UserActivity.class);
				Bundle bundle = new Bundle();
				// These extras keys are the ones UserActivity reads to decide that it is editing a
				// friend.
				bundle.putString(getString(R.string.var_id), profileId);
				bundle.putString(getString(R.string.var_name), name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};

		listView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before super.onDestroy while the activity still exists.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}

}
