/*
 * Logs one debug line per mediation adapter once Mobile Ads initialization finishes, giving its
 * name, description, latency and state under the tag of the AbrAd that registered it.
 */
package co.fentenex.plankton.ads

import co.calnovik.game.core.helper.LogHelper
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdapterStatusLogger(private val ad: AbrAd) : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        val statusMap: Map<String, AdapterStatus> = status.adapterStatusMap
        for (adapterClass in statusMap.keys) {
            // Keys come from the map itself, so an entry exists; the !! below fails only on a null
            // value.
            val adapterStatus = statusMap[adapterClass]
            LogHelper.d(
                ad.TAG,
                "\nAdapter name: $adapterClass, \nDescription: ${adapterStatus!!.description}, \nLatency: ${adapterStatus.latency} \nStatus: ${adapterStatus.initializationState}"
            )
        }
    }

}
