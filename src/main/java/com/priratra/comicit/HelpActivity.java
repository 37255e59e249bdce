/*
 * Shows help pages in a swipeable pager with a circle page indicator. Page texts and image names
 * come from two string arrays; HelpAdapter reports the text array's length as the page count and
 * builds a HelpFragment for each position from both arrays. The Up button finishes the activity.
 */
package com.priratra.comicit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class HelpActivity extends SherlockFragmentActivity {

	private String[] helpTexts;
	private String[] helpImages;
	private HelpAdapter adapter;
	private ViewPager viewPager;
	private PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_help);

		// helpImage needs at least as many entries as helpText, since getItem indexes both arrays
		// with the same position. Both are loaded before the pager asks the adapter for its count.
		helpTexts = getResources().getStringArray(R.array.helpText);
		helpImages = getResources().getStringArray(R.array.helpImage);

		// The adapter reads the outer activity's arrays, so they must be loaded before it is
		// attached to the pager.
		adapter = new HelpAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator follows the pager's pages and current position.
		mIndicator.setViewPager(viewPager);
	}

	public class HelpAdapter extends FragmentPagerAdapter {
		public HelpAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return helpTexts.length;
		}

		@Override
		public SherlockFragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment yet for the position,
			// so each page is built once per fragment manager.
			return new HelpFragment(helpTexts[position], helpImages[position]);
		}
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
