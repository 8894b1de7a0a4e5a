/*
 * Loads one AdMob interstitial at a time and shows it on request, forwarding load, show and
 * dismiss events to Unity. load requests the ad on the UI thread; on success it stores the ad and
 * binds its full-screen callback. show displays the stored ad, or reports OnAdFailedToShow if
 * there is none. The stored ad is cleared once it is shown or a load fails, so each loaded ad
 * shows once and load must run again before the next show.
 */
package co.fentenex.plankton.admob.interstitial

import android.app.Activity

import co.fentenex.plankton.AbrUtils
import co.calnovik.game.core.helper.LogHelper

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdController(private val unitId: String) {
    /**
     * Null until a load succeeds, and again after the ad is shown or a load fails.
     */
    private var interstitialAd: InterstitialAd? = null
    private val TAG = "AdsInterstitial"

    private fun bindFullScreenCallback() {
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                LogHelper.d(TAG, "OnAdClosed")
                AbrUtils.sendUnityMessage("OnAdClosed", "Interstitial")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                AbrUtils.logAdError(TAG, "OnAdFailedToShow", adError)
                AbrUtils.sendUnityMessage("OnAdFailedToShow", "Interstitial")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                LogHelper.d(TAG, "OnAdShowed")
                AbrUtils.sendUnityMessage("OnAdShowed", "Interstitial")
                // Dropped once shown, so a repeat show reports failure instead of reusing the same
                // ad.
                interstitialAd = null
            }
        }
    }

    fun load() {
        // The request is built on the calling thread; only InterstitialAd.load is posted to the UI
        // thread.
        val adRequest = AdRequest.Builder().build()
        AbrUtils.getActivity().runOnUiThread(object : Runnable {
            override fun run() {
                InterstitialAd.load(
                    AbrUtils.getActivity().application,
                    unitId,
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // The qualifier assigns the controller's field rather than the
                            // callback parameter of the same name.
                            this@InterstitialAdController.interstitialAd = interstitialAd
                            bindFullScreenCallback()
                            LogHelper.d(TAG, "OnAdLoaded")
                            AbrUtils.sendUnityMessage("OnAdLoaded", "Interstitial")
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Clears the controller's ad, so show() reports failure.
                            interstitialAd = null
                            AbrUtils.logAdError(TAG, "OnAdFailedToLoad", loadAdError)
                            AbrUtils.sendUnityMessage("OnAdFailedToLoad", "Interstitial")
                        }
                    })
            }
        })
    }

    fun show(activity: Activity) {
        // Checked on the calling thread; the posted lambda keeps a safe call because the field can
        // be cleared before it runs.
        if (interstitialAd != null) {
            activity.runOnUiThread { interstitialAd?.show(activity) }
        } else {
            LogHelper.d(TAG, "The interstitial ad is not loaded yet")
            AbrUtils.sendUnityMessage("OnAdFailedToShow", "Interstitial")
        }
    }
}
