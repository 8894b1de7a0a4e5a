package co.calnovik.game.core.request

/**
 * The device and app facts sent, as JSON, in the X-DeviceInfo header.
 */
class DeviceInfoRequest {
    var adId: String? = null
    /**
     * The Int fields stay 0 and the rest null when not set.
     */
    var androidSdkVersion: Int = 0
    var deviceBrand: String? = null
    var deviceId: String? = null
    var deviceModel: String? = null
    var gameVersion: String? = null
    var gameVersionCode: Int = 0
    var imei: String? = null
    var osVersion: String? = null
    var packageName: String? = null
}
