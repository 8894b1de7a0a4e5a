// Stand-in for Firebase Remote Config (its servers cannot be reached here): a fetch activates the
// values its server side holds.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {
    private val active = mutableMapOf<String, String>()
    var settings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = active.mapValues { FirebaseRemoteConfigValue(it.value) }

    fun fetchAndActivate(): Task<Boolean> {
        // Ignores the minimum fetch interval here; the real client serves cached values within it.
        val values = serverValues ?: return Tasks.forException(IOException("Remote config server unreachable"))
        active.clear()
        active.putAll(values)
        return Tasks.forResult(true)
    }

    fun getString(key: String): String = active[key] ?: ""

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    companion object {
        /** The server side: the values a fetch gets, or null while the server can't be reached. */
        @JvmStatic
        var serverValues: Map<String, String>? = null

        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString() = value
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 43200L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
