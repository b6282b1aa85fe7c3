/*
 * Stand-in for the ad service's SDK, which this build can't have: just the members Torch calls.
 * The settings it is given go nowhere.
 */
package com.cauly.android.ad;

public class AdInfo {
	public void initData(String appCode, String adType, String gender, String age, String gps,
			String effect, String allowCall, int reloadInterval, boolean dynamicReloadInterval) {
	}
}
