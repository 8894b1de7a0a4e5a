/*
 * Connects the Tenjin SDK at most once per instance and answers whether it is connected and which
 * event types its stored config lists; event and error reports do nothing here.
 */
package co.calnovik.game.core.analytics.provider

import co.calnovik.game.core.analytics.event.AnalyticsEvent
import co.calnovik.game.core.manager.RuntimeInfoManager
import co.calnovik.game.core.response.analytic.AnalyticsProviderResponse
import com.tenjin.android.TenjinSDK

class TenjinProvider : AnalyticsProvider {

  private var connected = false
  private var providerInfo: AnalyticsProviderResponse? = null

  override fun initialize(runtimeInfoManager: RuntimeInfoManager,
      info: AnalyticsProviderResponse) {
    if (!connected) {
      this.providerInfo = info
      // Without a context or key the info is still stored but connected stays false, so a later
      // initialize call retries.
      if (runtimeInfoManager.context != null && info.key != null) {
        TenjinSDK.getInstance(runtimeInfoManager.context,
            info.key).connect()
        this.connected = true
      }
    }
  }

  override fun reportEvent(event: AnalyticsEvent?) {

  }

  override fun reportError(message: String?, throwable: Throwable?) {

  }

  override fun isInitialized(): Boolean {
    return connected
  }

  override fun isSupportedType(type: String?): Boolean {
    // Returns false before initialize stores info, or when supportedTypes is null.
    return providerInfo?.supportedTypes?.contains(type) ?: false
  }

  companion object {
    private val providerName = "Tenjin"
    private val sdkClassNames = arrayOf("com.tenjin.android.TenjinSDK")

    @JvmStatic
    val sdkClassName get() = sdkClassNames

    @JvmStatic
    val name get() = providerName
  }
}
