/*
 * Sends game and ad analytics calls to Firebase Analytics. Each public override only passes its
 * arguments, plus this instance, to a private track helper. The helper reaches Firebase through a
 * handle that is created lazily and shared by every call. Ad events use custom event names with
 * ad_format and placement parameters. Currency and level events use Firebase's predefined event
 * and parameter constants. Free-form events copy a string map into a Bundle, and user properties
 * are forwarded as they are.
 */
package co.fentenex.plankton.firebase

import android.os.Bundle
import co.fentenex.plankton.DependencyType
import co.fentenex.plankton.annotations.IgnoreIfNotIncluded
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

class AbrAnalytics : IAnalytics {
    /**
     * Kotlin's default lazy is synchronized, so Firebase.analytics is fetched once, on the first
     * tracking call from any thread, and never while AbrAnalytics is being constructed.
     */
    private val analyticsLazy = lazy {
        Firebase.analytics
    }

    /**
     * Every read goes through analyticsLazy.value, so the first tracker to run creates the
     * instance and later ones reuse it.
     */
    private val firebaseAnalytics: FirebaseAnalytics
        get() = analyticsLazy.value

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun adShowFailed(adType: String, placement: String) {
        // The helpers receive this as abrAnalytics and read firebaseAnalytics from that parameter,
        // so each override must pass its own instance.
        trackAdShowFailed(this, adType, placement)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun adShowRequest(adType: String, placement: String) {
        trackAdShowRequest(this, adType, placement)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun adShowSuccess(adType: String, placement: String) {
        trackAdShowSuccess(this, adType, placement)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun earnResource(currency: String, value: Long, itemCategory: String) {
        trackEarnResource(this, currency, value, itemCategory)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun levelEnd(level: Long, levelName: String, success: String) {
        trackLevelEnd(this, level, levelName, success)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun levelStart(level: Long, levelName: String) {
        trackLevelStart(this, level, levelName)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun logEvent(eventName: String, params: Map<String, String>) {
        trackLogEvent(this, eventName, params)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun setUserProperty(key: String, value: String) {
        trackSetUserProperty(this, key, value)
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun spendResource(currency: String, value: Long, itemCategory: String) {
        trackSpendResource(this, currency, value, itemCategory)
    }

    /**
     * This helper and the two after it differ only in the event name: adType is logged under the
     * key ad_format, and placement is logged unchanged.
     */
    private fun trackAdShowFailed(
        abrAnalytics: AbrAnalytics,
        adType: String,
        placement: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            logEvent("ad_show_failed") {
                param("ad_format", adType)
                param("placement", placement)
            }
        }
    }

    private fun trackAdShowRequest(
        abrAnalytics: AbrAnalytics,
        adType: String,
        placement: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            logEvent("ad_show_request") {
                param("ad_format", adType)
                param("placement", placement)
            }
        }
    }

    private fun trackAdShowSuccess(
        abrAnalytics: AbrAnalytics,
        adType: String,
        placement: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            logEvent("ad_show_success") {
                param("ad_format", adType)
                param("placement", placement)
            }
        }
    }

    /**
     * value is a Long, so param takes its Long overload and the VALUE parameter is logged as a
     * number rather than text.
     */
    private fun trackEarnResource(
        abrAnalytics: AbrAnalytics,
        currency: String,
        value: Long,
        itemCategory: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY) {
                param(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, currency)
                param(FirebaseAnalytics.Param.VALUE, value)
                param(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory)
            }
        }
    }

    /**
     * success is logged as a String parameter, so the caller decides its textual form, such as
     * "true" or "1".
     */
    private fun trackLevelEnd(
        abrAnalytics: AbrAnalytics,
        level: Long,
        levelName: String,
        success: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            logEvent(FirebaseAnalytics.Event.LEVEL_END) {
                param(FirebaseAnalytics.Param.LEVEL, level)
                param(FirebaseAnalytics.Param.LEVEL_NAME, levelName)
                param(FirebaseAnalytics.Param.SUCCESS, success)
            }
        }
    }

    private fun trackLevelStart(
        abrAnalytics: AbrAnalytics,
        level: Long,
        levelName: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            logEvent(FirebaseAnalytics.Event.LEVEL_START) {
                param(FirebaseAnalytics.Param.LEVEL, level)
                param(FirebaseAnalytics.Param.LEVEL_NAME, levelName)
            }
        }
    }

    private fun trackLogEvent(
        abrAnalytics: AbrAnalytics,
        eventName: String,
        params: Map<String, String>
    ) {
        // Every value is put as a string. For example, mapOf("score" to "10") produces a Bundle
        // where score is the text "10", not a number. An empty map gives an empty Bundle, and the
        // event is still logged.
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        with(abrAnalytics.firebaseAnalytics) {
            // Inside with, logEvent(eventName, bundle) is FirebaseAnalytics' own Bundle overload,
            // not the builder form used by the other helpers.
            logEvent(eventName, bundle)
        }
    }

    private fun trackSetUserProperty(
        abrAnalytics: AbrAnalytics,
        key: String,
        value: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            // The key and value go straight to Firebase with no Bundle or builder.
            setUserProperty(key, value)
        }
    }

    /**
     * This mirrors trackEarnResource with the same three parameters, switching only to the
     * SPEND_VIRTUAL_CURRENCY event.
     */
    private fun trackSpendResource(
        abrAnalytics: AbrAnalytics,
        currency: String,
        value: Long,
        itemCategory: String
    ) {
        with(abrAnalytics.firebaseAnalytics) {
            logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY) {
                param(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, currency)
                param(FirebaseAnalytics.Param.VALUE, value)
                param(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory)
            }
        }
    }
}
