// Stand-in for the AdMob SDK, which is not served here: it fetches nothing, reports every request
// as received and logs a placeholder in place of showing a full-screen ad.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {

	private final String adUnitId;
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			// Calls back at once, unlike AdMob, which calls back after a network load.
			listener.onReceiveAd(this);
		}
	}

	public void show() {
		Log.i("InterstitialAd", "placeholder interstitial shown for " + adUnitId);
	}

}
