// Stand-in for Google Play services ads com.google.android.gms.ads.reward.RewardItem: the reward an ad grants (the code
// only passes it on).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
