// Stand-in for the AppBrain SDK, which is not served here: it fetches nothing and logs a
// placeholder in place of showing an interstitial.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class AppBrain {

	private static final Ads ADS = new Ads();

	/** The real SDK starts its service here; the stand-in has nothing to start. */
	public static void initApp(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	public static final class Ads {
		public void showInterstitial(Activity activity) {
			Log.i("AppBrain", "placeholder interstitial shown over " + activity.getClass().getSimpleName());
		}
	}

}
