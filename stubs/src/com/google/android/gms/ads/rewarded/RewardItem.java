// Stand-in for Google Mobile Ads (an ad service): what a watched rewarded ad gives.
package com.google.android.gms.ads.rewarded;

/**
 * Carries no amount or type here, unlike the real reward item.
 */
public class RewardItem {
}
