/*
 * Sends typed text with the active session to me/feed, or to the post's comments when the caller
 * passed a post id. send first checks the publish permissions. The request then runs on a
 * RequestAsyncTask behind a progress dialog. On success the activity returns RESULT_OK with the
 * new id, the sent message and the current time in seconds, for the caller to add to its list. On
 * failure the error is toasted and the screen stays open for another try.
 */
package com.priratra.comicit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;

import java.util.Date;

/**
 * Writes a post to the user's feed, or a comment when started with var_post_id, and returns its
 * id, message and time.
 */
public class PostActivity extends SherlockActivity {

	/**
	 * Null for a new post. Otherwise it is the parent post whose comments receive the text.
	 */
	private String postId;
	private EditText editText;
	/**
	 * Assigned just before the request starts and dismissed first in the callback, so it exists
	 * whenever the callback runs.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_post);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			postId = bundle.getString(getString(R.string.var_post_id));
		}
		editText = (EditText) findViewById(R.id.editTextMessage);
		findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		Session session = Session.getActiveSession();
		// Without publish permissions the permissions screen opens and nothing is sent.
		if (!Utility.isSubsetOf(Utility.PUBLISH_PERMISSIONS, session.getPermissions())) {
			startActivity(new Intent(this, PermissionsActivity.class));
			return;
		}
		// Read once and kept final, so the result carries exactly the text sent even if the box is
		// edited meanwhile. An empty message is still sent, and the server's error is what the
		// user then sees.
		final String message = editText.getText().toString();
		Bundle params = new Bundle();
		params.putString("message", message);
		String path = (postId == null) ? "me/feed" : postId + "/comments";

		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				dialog.dismiss();
				FacebookRequestError error = response.getError();
				if (error != null) {
					Utility.messageToast(PostActivity.this, error.getErrorMessage());
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(getString(R.string.var_post_id),
						(String) response.getGraphObject().getProperty("id"));
				intent.putExtra(getString(R.string.var_message), message);
				// Device clock in seconds to match FeedsObj.createdTime. For example, 12345 ms
				// becomes 12.
				intent.putExtra(getString(R.string.var_time), new Date().getTime() / 1000);
				setResult(RESULT_OK, intent);
				finish();
			}
		};

		dialog = Utility.dialog(this);
		new RequestAsyncTask(new Request(session, path, params, HttpMethod.POST, callback)).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}
}
