/*
 * Shows the about layout under an action bar whose home icon works as an up button. Pressing it
 * finishes the screen.
 */
package com.priratra.comicit;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's name, its version and what it does.
 */
public class AboutActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_about);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is handled here and reported as consumed. Any other item id takes the superclass's
		// answer.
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
