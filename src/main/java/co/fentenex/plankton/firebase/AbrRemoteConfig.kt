/*
 * Bridges Firebase Remote Config to Unity messages. fetchRemoteConfig fetches and activates
 * values, then sends every value the config holds to Unity as one JSON object of string pairs, or
 * sends a failure message. getRemoteConfigValue reads a single key, and
 * setRemoteConfigMinimumFetchInterval limits how often fetches reach the server. All three share
 * one config instance.
 */
package co.fentenex.plankton.firebase

import co.fentenex.plankton.AbrUtils
import co.fentenex.plankton.DependencyType
import co.fentenex.plankton.annotations.IgnoreIfNotIncluded
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import org.json.JSONObject

class AbrRemoteConfig : IRemoteConfig {
    private val tag = "AbrRemoteConfig"
    /**
     * Created on first use, so Firebase must already be initialized when any method first runs.
     */
    private val remoteConfig: FirebaseRemoteConfig by lazy { Firebase.remoteConfig }

    @IgnoreIfNotIncluded(methodName = "OnRemoteConfigFetchFailed", type = DependencyType.Firebase)
    override fun fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val json = JSONObject()
                remoteConfig.all.forEach { (key, value) ->
                    json.put(key, value.asString())
                }
                AbrUtils.sendUnityMessage("OnRemoteConfigFetched", json.toString())
            } else {
                AbrUtils.sendUnityMessage("OnRemoteConfigFetchFailed")
            }
        }
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun getRemoteConfigValue(key: String, defaultValue: String): String {
        val value = remoteConfig.getString(key)
        // An empty value, including one set to empty remotely, returns defaultValue instead.
        return if (value.isNotEmpty()) {
            value
        } else {
            defaultValue
        }
    }

    @IgnoreIfNotIncluded(type = DependencyType.Firebase)
    override fun setRemoteConfigMinimumFetchInterval(interval: Long) {
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // The interval is in seconds, so 3600 lets a fetch reach the server at most once an
            // hour.
            minimumFetchIntervalInSeconds = interval
        })
    }
}
