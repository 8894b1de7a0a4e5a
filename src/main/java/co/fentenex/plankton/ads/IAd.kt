/*
 * Contract for loading, showing and hiding banner, interstitial and rewarded ads. Each method
 * declares IllegalAccessException, InstantiationException and NoSuchMethodException through
 * @Throws, so Java callers must catch or declare them. Kotlin callers are not forced to. Only the
 * banner has a hide method; interstitial and rewarded ads are just loaded and shown.
 */
package co.fentenex.plankton.ads

interface IAd {
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun loadRewardedAd()

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun showInterstitialAd()

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun loadBannerAd()

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun loadInterstitialAd()

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun showBannerAd()

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun showRewardedAd()

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun hideBannerAd()
}
