/*
 * Shows no layout of its own. onCreate asks the active session for the publish permissions, and
 * the callback finishes the activity on any answer, granted or refused. Callers must therefore
 * check the permissions again themselves, as PostActivity.send does on the next tap.
 */
package com.priratra.comicit;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Asks the active session for the publish permissions and closes once the request is answered.
 */
public class PermissionsActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(this,
				Utility.PUBLISH_PERMISSIONS);
		request.setCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				finish();
			}
		});
		Session.getActiveSession().requestNewPublishPermissions(request);
	}
}
