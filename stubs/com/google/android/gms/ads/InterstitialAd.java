// Stand-in for Google Mobile Ads (not served by any registry here): no ad ever fills, so nothing is
// shown; a reward reaches the app only through a test's own call to the registered listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
