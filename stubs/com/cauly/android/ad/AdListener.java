/*
 * Stand-in for the ad service's SDK, which this build can't have: just the members Torch calls.
 * No ad ever comes.
 */
package com.cauly.android.ad;

public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(boolean isConfigurationError);
}
