/*
 * Declares the analytics calls an implementation provides: user properties, named events with
 * string parameters, resource earn and spend, level start and end, and ad request, success and
 * failure events by ad type and placement.
 */
package co.fentenex.plankton.firebase

interface IAnalytics {
    fun setUserProperty(key: String, value: String)
    fun logEvent(eventName: String, params: Map<String, String>)
    fun earnResource(currency: String, value: Long, itemCategory: String)
    fun spendResource(currency: String, value: Long, itemCategory: String)
    fun levelStart(level: Long, levelName: String)
    fun levelEnd(level: Long, levelName: String, success: String)
    fun adShowFailed(adType: String, placement: String)
    fun adShowSuccess(adType: String, placement: String)
    fun adShowRequest(adType: String, placement: String)
}
