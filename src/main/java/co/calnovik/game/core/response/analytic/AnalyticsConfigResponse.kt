package co.calnovik.game.core.response.analytic

/**
 * The analytics providers to start, by name.
 */
class AnalyticsConfigResponse(val providers: Map<String, AnalyticsProviderResponse>? = null)
