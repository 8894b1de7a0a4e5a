/*
 * Creates the shared ad, analytics, remote config and play services objects, then reads ad unit
 * ids from a JSON string resource and passes them to the ad object. initialize must run before any
 * of the companion's lateinit fields is read, because reading one before it is set throws. Only
 * the ad object receives the config here.
 */
package co.fentenex.plankton

import co.fentenex.plankton.ads.AbrAd
import co.fentenex.plankton.firebase.AbrAnalytics
import co.fentenex.plankton.firebase.AbrRemoteConfig
import co.fentenex.plankton.playservices.AbrPlayServices
import org.json.JSONObject

class AbrPlankton {

    companion object {
        lateinit var ad: AbrAd
        lateinit var analytics: AbrAnalytics
        lateinit var remoteConfig: AbrRemoteConfig
        lateinit var playServices: AbrPlayServices

        private fun setUpServices() {
            ad = AbrAd()
            analytics = AbrAnalytics()
            remoteConfig = AbrRemoteConfig()
            playServices = AbrPlayServices()
        }

        @JvmStatic
        fun initialize() {
            setUpServices()

            val activity = AbrUtils.getActivity()

            val abrConfigId =
                activity.resources.getIdentifier("abrConfig", "string", activity.packageName)
            val configJson = JSONObject(activity.resources.getString(abrConfigId))

            // A key missing from the JSON yields an empty id, matching the AbrConfig defaults.
            val bannerUnitId = configJson.optString("banner_unit_id", "")
            val interstitialUnitId = configJson.optString("interstitial_unit_id", "")
            val rewardedUnitId = configJson.optString("rewarded_unit_id", "")

            val abrConfig = AbrConfig(bannerUnitId, interstitialUnitId, rewardedUnitId)

            ad.initialize(abrConfig)
        }
    }
}
