package co.calnovik.game.core.request

/**
 * The app's manifest meta-data, as text.
 */
data class MetaInfoRequest(val metaData: Map<String, String>)
