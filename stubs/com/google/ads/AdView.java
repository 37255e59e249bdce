// Stand-in for the AdMob SDK's AdView: no ad service is reached here, it shows a plain
// placeholder banner of its AdSize and tells its listener that the ad was received.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams((int) (adSize.width * density),
				(int) (adSize.height * density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Calls onReceiveAd at once and ignores the request, unlike the SDK, which loads
	 * asynchronously and may report failure.
	 */
	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onReceiveAd(this);
		}
	}

	public void destroy() {
		adListener = null;
	}
}
