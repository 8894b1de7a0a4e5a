package co.calnovik.game.core.response.analytic

/**
 * One provider's key, the event types it takes, and its own settings.
 */
class AnalyticsProviderResponse(
    val key: String? = null,
    val supportedTypes: List<String> = emptyList(),
    val extra: Map<String, Any>? = null
)
