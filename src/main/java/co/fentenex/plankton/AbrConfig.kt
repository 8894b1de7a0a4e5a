/*
 * Holds the three ad unit ids, each empty by default.
 */
package co.fentenex.plankton

data class AbrConfig(
    val bannerUnitId: String = "",
    val interstitialUnitId: String = "",
    val rewardedUnitId: String = "")
