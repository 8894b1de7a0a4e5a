/*
 * String constants shared with the Unity side: the name of the receiving game object, boolean
 * payloads as text, ad type labels, and callback method names for ads, remote config and play
 * services.
 */
package co.fentenex.plankton

object UnityMessages {
    /**
     * sendUnityMessage sends every message to the Unity game object with this name, so the two
     * names must match.
     */
    const val planktonObjectName = "Plankton"
    const val trueString = "true"
    const val falseString = "false"

    //region Ads
    const val bannerType = "Banner"
    const val interstitialType = "Interstitial"
    const val rewardedType = "Rewarded"
    const val onAdLoadedMethod = "OnAdLoaded"
    const val onAdFailedToLoadMethod = "OnAdFailedToLoad"
    const val onAdClosedMethod = "OnAdClosed"
    const val onAdShowedMethod = "OnAdShowed"
    const val onAdFailedToShowMethod = "OnAdFailedToShow"
    const val onAdRewardedMethod = "OnAdRewarded"
    //endRegion.

    //region Firebase
    const val onRemoteConfigFetchedMethod = "OnRemoteConfigFetched"
    const val onRemoteConfigFetchFailedMethod = "OnRemoteConfigFetchFailed"
    //endRegion.

    //region Play Services
    const val onSignInResultMethod = "OnSignInResult"
    const val onLoadResultMethod = "OnLoadResult"
    const val onSaveResultMethod = "OnSaveResult"
    //endRegion.
}
