package co.calnovik.game.core.response

/**
 * The server's answer to the meta info; what it carries for the SDK is read by ResponseInterceptor.
 */
class MetaInfoResponse
