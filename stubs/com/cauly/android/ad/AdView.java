/*
 * Stand-in for the ad service's SDK, which this build can't have: just the members Torch calls.
 * An empty view that shows no ad and tells its listener that none came.
 */
package com.cauly.android.ad;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		listener.onFailedToReceiveAd(false);
	}
}
