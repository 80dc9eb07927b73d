// Stand-in for the ad SDK, which no registry here serves: it shows no ads and reaches no network.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
