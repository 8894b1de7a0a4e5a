package co.fentenex.plankton

/**
 * Ad unit ids; each is empty when the config JSON omits it.
 */
data class AbrConfig(
    val bannerUnitId: String = "",
    val interstitialUnitid: String = "",
    val rewardedUnitId: String = "")
