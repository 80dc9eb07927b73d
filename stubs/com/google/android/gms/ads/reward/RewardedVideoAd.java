// Stand-in for the ad SDK, which no registry here serves: it shows no ads and reaches no network.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Plays no video and never reports a reward by itself: only a test's own call of onRewarded does.
 */
public class RewardedVideoAd {
    public RewardedVideoAdListener listener;
    public boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoAdClosed();
    }
}
