// Stand-in for Firebase Analytics (its servers cannot be reached here): keeps what it is sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Every event logged, with its parameters, for a run to read. */
    val events = mutableListOf<Pair<String, Bundle>>()
    val userProperties = mutableMapOf<String, String?>()
    var userId: String? = null

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to (params ?: Bundle()))
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    object Event {
        const val EARN_VIRTUAL_CURRENCY = "earn_virtual_currency"
        const val SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency"
        const val LEVEL_START = "level_start"
        const val LEVEL_END = "level_end"
    }

    object Param {
        const val VIRTUAL_CURRENCY_NAME = "virtual_currency_name"
        const val VALUE = "value"
        const val ITEM_CATEGORY = "item_category"
        const val LEVEL = "level"
        const val LEVEL_NAME = "level_name"
        const val SUCCESS = "success"
    }

    companion object {
        internal val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
