/*
 * Loads and shows one rewarded ad at a time and reports each step to Unity with the type
 * "Rewarded". rewardedAd is the shared state. It is set on load and cleared when a load fails or
 * once the ad shows, so loadAd must run again before each further showAd can succeed.
 */
package co.fentenex.plankton.rewarded

import android.app.Activity
import co.fentenex.plankton.AbrUtils
import co.calnovik.game.core.helper.LogHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Loads and shows a rewarded ad for one ad unit and reports its events.
 */
class RewardedAdHelper(private val unitId: String) {
    /**
     * Null means no ad is ready to show.
     */
    private var rewardedAd: RewardedAd? = null
    private val logTag = "FenteNexRewarded"

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // Qualified because the parameter rewardedAd shadows the field.
                this@RewardedAdHelper.rewardedAd = rewardedAd
                setupFullScreenCallback()
                LogHelper.d(logTag, "OnAdLoaded")
                AbrUtils.sendUnityMessage("OnAdLoaded", "Rewarded")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // No parameter shadows the field here, so this clears the stored ad.
                rewardedAd = null
                AbrUtils.logAdError(logTag, "OnAdFailedToLoad", adError)
                AbrUtils.sendUnityMessage("OnAdFailedToLoad", "Rewarded")
            }
        }

        // The load is posted to the UI thread and uses the application, not the activity.
        AbrUtils.getActivity().runOnUiThread {
            RewardedAd.load(AbrUtils.getActivity().application, unitId, adRequest, adLoadCallback)
        }
    }

    private fun setupFullScreenCallback() {
        // Attaches only to the ad stored at that moment, and does nothing when none is stored.
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                LogHelper.d(logTag, "OnAdClosed")
                AbrUtils.sendUnityMessage("OnAdClosed", "Rewarded")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                AbrUtils.logAdError(logTag, "OnAdFailedToShow", adError)
                AbrUtils.sendUnityMessage("OnAdFailedToShow", "Rewarded")
            }

            override fun onAdShowedFullScreenContent() {
                LogHelper.d(logTag, "OnAdShowed")
                AbrUtils.sendUnityMessage("OnAdShowed", "Rewarded")
                // A shown ad is used up; a new one has to be loaded
                rewardedAd = null
            }
        }
    }

    fun showAd(activity: Activity) {
        if (rewardedAd != null) {
            activity.runOnUiThread {
                // The safe call is repeated because the field may change before the posted block
                // runs. The lambda fires when the user earns the reward, separately from
                // OnAdClosed.
                rewardedAd?.show(activity) { rewardItem ->
                    LogHelper.d(logTag, "OnAdRewarded")
                    AbrUtils.sendUnityMessage("OnAdRewarded", "Rewarded")
                }
            }
        } else {
            LogHelper.d(logTag, "The rewarded ad is not loaded yet.")
            // Reported to Unity the same way as a real show failure.
            AbrUtils.sendUnityMessage("OnAdFailedToShow", "Rewarded")
        }
    }
}
