/*
 * Loads one AdMob banner per instance, places it in an overlay shared by the activity's content,
 * and reports each stage to Unity through AbrUtils.sendUnityMessage. attachToActivity has to run
 * first so the overlay exists. After that, load builds the AdView and requests it on the UI
 * thread, show moves the loaded view into the overlay, and hide empties the overlay and drops the
 * view. The overlay and the loadInProgress flag live in the companion, so every BannerAd instance
 * shares them.
 */
package co.fentenex.plankton.admob.banner

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import co.fentenex.plankton.AbrUtils
import co.calnovik.game.core.helper.LogHelper

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAd(private val unitId: String) {
    private val TAG = "AdsBanner"
    /**
     * Set by load and cleared by hide and by a failed load; show treats null as not ready.
     */
    private var adView: AdView? = null

    companion object {
        // True while a banner request is pending; showing is refused meanwhile
        private var loadInProgress = false
        /**
         * Created once by attachToActivity's runnable and null until that runs on the UI thread;
         * the safe calls in show and hide then do nothing.
         */
        private var container: RelativeLayout? = null
        fun attachToActivity(activity: Activity) {
            // Once a container exists, further calls do nothing, so the overlay stays in the first
            // activity passed here.
            if (container == null) {
                activity.runOnUiThread(ContainerAttachRunnable(activity))
            }
        }

        private class ContainerAttachRunnable(private val activity: Activity) : Runnable {
            override fun run() {
                container = RelativeLayout(activity)
                container?.systemUiVisibility =
                    activity.window.attributes.systemUiVisibility
                container?.layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // addContentView sizes the overlay to MATCH_PARENT, so this gravity puts each
                // banner at the bottom centre over the existing content.
                container?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                activity.addContentView(
                    container,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }
    }

    private fun attachListener() {
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Clearing the flag here is what lets show go ahead after a successful load.
                loadInProgress = false
                LogHelper.d(TAG, "OnAdLoaded")
                AbrUtils.sendUnityMessage("OnAdLoaded", "Banner")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Dropping the view makes show report OnAdFailedToShow until load is called again.
                this@BannerAd.adView = null
                loadInProgress = false
                AbrUtils.logAdError(TAG, "OnAdFailedToLoad", adError)
                AbrUtils.sendUnityMessage("OnAdFailedToLoad", "Banner")
            }

            override fun onAdOpened() {
                LogHelper.d(TAG, "onBannerAdOpened")
            }

            override fun onAdClicked() {
                LogHelper.d(TAG, "onBannerAdClicked")
            }

            override fun onAdClosed() {
                LogHelper.d(TAG, "OnAdClosed")
                AbrUtils.sendUnityMessage("OnAdClosed", "Banner")
            }

            override fun onAdImpression() {
                LogHelper.d(TAG, "OnAdShowed")
                AbrUtils.sendUnityMessage("OnAdShowed", "Banner")
            }
        }
    }

    fun hide() {
        LogHelper.d(TAG, "onAdHide")
        AbrUtils.getActivity().runOnUiThread(object : Runnable {
            override fun run() {
                // After this runs, adView is null, so show fails until the next load.
                container?.removeAllViews()
                adView = null
            }
        })
    }

    fun load() {
        // Set before the request so that a show during the request is refused; only the load
        // callbacks clear it.
        loadInProgress = true
        // The view is built from the application context and set up on the calling thread; only
        // loadAd is posted to the UI thread.
        adView = AdView(AbrUtils.getActivity().application)
        adView?.adUnitId = unitId
        adView?.setAdSize(AdSize.BANNER)
        attachListener()

        AbrUtils.getActivity().runOnUiThread(object : Runnable {
            override fun run() {
                adView?.loadAd(AdRequest.Builder().build())
            }
        })
    }

    fun show() {
        if (adView == null || loadInProgress) {
            LogHelper.d(TAG, "OnAdFailedToShow")
            AbrUtils.sendUnityMessage("OnAdFailedToShow", "Banner")
        } else {
            AbrUtils.getActivity().runOnUiThread(object : Runnable {
                override fun run() {
                    // Clearing first keeps at most one banner in the overlay when show is called
                    // repeatedly.
                    container?.removeAllViews()
                    container?.addView(adView)
                    adView?.visibility = View.VISIBLE
                }
            })
        }
    }
}
