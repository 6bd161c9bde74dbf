// Stand-in of Google Mobile Ads' RewardItem (the served artifacts lack this API): the app reads
// nothing from the reward.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the library's getAmount and getType.
 */
public interface RewardItem {
}
