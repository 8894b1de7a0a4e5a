package co.calnovik.game.core.response

import co.calnovik.game.core.response.analytic.AnalyticsConfigResponse
import com.google.gson.annotations.SerializedName

/**
 * What every server answer may carry: the config (with its version and the server's time), the
 * proxy switch, the device id and a notification.
 */
class GeneralResponse(
    val version: Int = 0,
    val time: Long = 0,
    @SerializedName("useProxy") val isUseProxy: Boolean = false,
    val deviceId: String? = null,
    val notification: NotificationResponse? = null,
    val analyticsConfig: AnalyticsConfigResponse? = null
)
