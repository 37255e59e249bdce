/*
 * Start screen that either signs the user in or, when the feed relaunches it with the logged-in
 * extra, logs out. Signing in opens the session with the read permissions. Once the session is
 * open, the callback fetches "me", saves it through Utility.saveUser, and only then starts
 * FeedsActivity and finishes, so the feed always finds a saved user. An already open session skips
 * the button and goes straight to the feed, except in log-out mode.
 */
package com.priratra.comicit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

/**
 * Start screen: signs in with Facebook and opens the feed, or, started with var_logged_in from
 * the feed, logs out.
 */
public class MainActivity extends SherlockActivity {

	/**
	 * Set once in onCreate from the launching intent. It decides both the button text and what a
	 * click does.
	 */
	private boolean loggedIn;

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Closed or failed states are ignored, so a cancelled sign-in leaves the screen as it
			// was.
			if (state.isOpened()) {
				// The signed-in user is saved before the feed reads it.
				Request.executeGraphPathRequestAsync(session, "me", new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						GraphObject me = response.getGraphObject();
						// A null graph object means the request failed. Its error text is toasted
						// and the feed is not opened.
						if (me == null) {
							Utility.messageToast(MainActivity.this, response.getError().getErrorMessage());
							return;
						}
						UserObj userObj = new UserObj();
						userObj.setId((String) me.getProperty(getString(R.string.var_id)));
						userObj.setName((String) me.getProperty(getString(R.string.var_name)));
						userObj.setGender((String) me.getProperty(getString(R.string.var_gender)));
						Utility.saveUser(getApplicationContext(), userObj);
						openFeeds();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The asset database is copied before any screen reads friends.
		new DBHelper(getApplicationContext()).initializeDatabase();

		Bundle bundle = getIntent().getExtras();
		// Missing extras count as not logged in, which is the normal launch.
		loggedIn = bundle != null && bundle.getBoolean(getString(R.string.var_logged_in));

		Button button = (Button) findViewById(R.id.buttonLogin);
		button.setText(loggedIn ? R.string.log_out : R.string.sign_in);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loggedIn) {
					// FeedsActivity sees RESULT_OK and opens a fresh MainActivity.
					Session.getActiveSession().closeAndClearTokenInformation();
					setResult(RESULT_OK);
					finish();
				} else {
					Session.openActiveSession(MainActivity.this, true, Utility.READ_PERMISSIONS, callback);
				}
			}
		});

		Session session = Session.getActiveSession();
		// In log-out mode the session is open on purpose, so this redirect is skipped and the user
		// can press log out.
		if (!loggedIn && session != null && session.getState().isOpened()) {
			openFeeds();
		}
	}

	private void openFeeds() {
		Utility.startActivity(this, FeedsActivity.class, null);
		// Finishing keeps the start screen from staying behind the feed.
		finish();
	}
}
