/*
 * Implements IAd by forwarding banner, interstitial and rewarded calls to three helpers, each
 * built lazily from a unit id in the stored config. initialize must run before any other call: it
 * stores the config, starts the Mobile Ads SDK with AdapterStatusLogger as its completion
 * listener, and attaches the banner class to the activity held by AbrUtils. A helper is created on
 * its first load, show or hide call, and that call reads config, so before initialize it throws
 * because config is still unset.
 */
package co.fentenex.plankton.ads

import co.fentenex.plankton.AbrConfig
import co.fentenex.plankton.AbrUtils
import co.fentenex.plankton.DependencyType
import co.fentenex.plankton.annotations.IgnoreIfNotIncluded
import co.fentenex.plankton.admob.banner.BannerAd
import co.fentenex.plankton.admob.interstitial.InterstitialAdController
import co.fentenex.plankton.rewarded.RewardedAdHelper
import com.google.android.gms.ads.MobileAds

class AbrAd : IAd {
    /**
     * Public so AdapterStatusLogger can tag its log lines with the same value.
     */
    val TAG = "FenteNexAd"
    /**
     * Assigned only in initialize; each helper below reads it when first created.
     */
    private lateinit var config: AbrConfig
    /**
     * Constructed on first access, so the unit id comes from the config set at that moment and
     * stays fixed for this instance afterwards.
     */
    private val bannerAd by lazy {
        BannerAd(this.config.bannerUnitId)
    }

    private val interstitialAd by lazy {
        InterstitialAdController(this.config.interstitialUnitId)
    }
    private val rewardedAd by lazy {
        RewardedAdHelper(this.config.rewardedUnitId)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Ad)
    internal fun initialize(abrConfig: AbrConfig) {
        this.config = abrConfig
        AbrUtils.let {
            // Uses the activity held by AbrUtils; adapter results are only logged, not
            // awaited, so loads may start before initialization completes.
            MobileAds.initialize(it.getActivity(), AdapterStatusLogger(this@AbrAd))
            BannerAd.attachToActivity(it.getActivity())
        }
    }

    @IgnoreIfNotIncluded(type = DependencyType.Ad)
    override fun hideBannerAd() {
        bannerAd.hide()
    }

    @IgnoreIfNotIncluded(
        message = "Banner",
        methodName = "OnAdFailedToLoad",
        type = DependencyType.Ad
    )
    override fun loadBannerAd() {
        bannerAd.load()
    }

    @IgnoreIfNotIncluded(
        message = "Interstitial",
        methodName = "OnAdFailedToLoad",
        type = DependencyType.Ad
    )
    override fun loadInterstitialAd() {
        interstitialAd.load()
    }

    @IgnoreIfNotIncluded(
        message = "Rewarded",
        methodName = "OnAdFailedToLoad",
        type = DependencyType.Ad
    )
    override fun loadRewardedAd() {
        rewardedAd.loadAd()
    }

    @IgnoreIfNotIncluded(
        message = "Banner", methodName = "OnAdFailedToShow",
        type = DependencyType.Ad
    )
    override fun showBannerAd() {
        bannerAd.show()
    }

    @IgnoreIfNotIncluded(
        message = "Interstitial", methodName = "OnAdFailedToShow",
        type = DependencyType.Ad
    )
    override fun showInterstitialAd() {

        // The activity is fetched on every call, so the ad shows over whichever activity AbrUtils
        // holds at that time.
        interstitialAd.show(AbrUtils.getActivity())
    }

    @IgnoreIfNotIncluded(
        message = "Rewarded", methodName = "OnAdFailedToShow",
        type = DependencyType.Ad
    )
    override fun showRewardedAd() {
        rewardedAd.showAd(AbrUtils.getActivity())
    }
}
