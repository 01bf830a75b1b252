// Stand-in for Google Mobile Ads (not served by any registry here): no ad ever fills, so nothing is
// shown; a reward reaches the app only through a test's own call to the registered listener.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
