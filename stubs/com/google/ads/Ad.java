// Stand-in for the AdMob SDK, which is not served here: an ad the SDK hands to an AdListener.
package com.google.ads;

public interface Ad {
}
