// Stand-in for Google Mobile Ads (not served by any registry here): no ad ever fills, so nothing is
// shown; a reward reaches the app only through a test's own call to the registered listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
