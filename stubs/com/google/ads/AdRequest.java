// Stand-in for the AdMob SDK, which is not served here: a request for an ad, with no options.
package com.google.ads;

/**
 * ErrorCode here has no constants, unlike AdMob's, which names failure reasons.
 */
public class AdRequest {

	/** Why an ad could not be had. */
	public enum ErrorCode { }

}
