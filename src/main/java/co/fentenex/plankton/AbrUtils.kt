/*
 * Shared helpers whose behaviour depends on whether the Unity player class can be loaded at
 * runtime. That check runs once, when the object is first used. It decides whether the current
 * activity comes from the Unity player or from the app's own application object, and whether log
 * lines go to an on-screen text view. It also decides whether messages are forwarded to Unity.
 * Library checks load each class by name and stop at the first one that is missing.
 */
package co.fentenex.plankton

import android.app.Activity
import android.app.Application
import android.view.Gravity
import android.view.View
import android.widget.TextView
import co.calnovik.game.core.AbrApplication
import co.calnovik.game.core.helper.LogHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import com.unity3d.player.UnityPlayer

object AbrUtils {
    private const val TAG = "AbrUtils"

    /**
     * Returns false, logging the name, when loading the class by name throws.
     */
    private fun isClassAvailable(className: String): Boolean {
        try {
            Class.forName(className)
            return true
        } catch (e: Exception) {
            LogHelper.d(
                TAG,
                "Library ($className) not included"
            )
        }

        return false
    }

    /**
     * Computed once when the object is initialized, then reused by getActivity, logToView and
     * sendUnityMessage.
     */
    private val isUnityPlayerPresent =
        isClassAvailable(DependencyRegistry.unityPlayerClassName)

    fun getActivity(): Activity = if (!isUnityPlayerPresent) {
        AbrApplication.getInstance().currentActivity
    } else {
        UnityPlayer.currentActivity
    }

    fun getApplication(): Application = AbrApplication.getInstance()

    fun configureGamesPopups(account: GoogleSignInAccount, popupView: View?) {
        val gamesClient = Games.getGamesClient(AbrApplication.getInstance(), account)
        gamesClient.setGravityForPopups(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        if (popupView != null) {
            gamesClient.setViewForPopups(popupView)
        }
    }

    fun logToView(tag: String, message: String) {
        LogHelper.d(tag, message)
        if (!isUnityPlayerPresent) {
            val activity = getActivity()
            // The view id is looked up by the name log_txt. If the activity has no such view,
            // findViewById returns null and nothing is appended.
            val logTextView = activity.findViewById<TextView>(
                activity.resources.getIdentifier("log_txt", "id", activity.packageName)
            )
            logTextView?.append(message + "\n")
        }
    }

    fun logAdError(tag: String, methodName: String, adError: AdError?) {
        LogHelper.d(
            tag,
            "$methodName. error code: ${adError?.code}, error message: ${adError?.message}"
        )
    }

    /**
     * An empty list returns true.
     */
    fun areLibrariesIncluded(libraryNameList: List<String>): Boolean {
        for (libraryName in libraryNameList) {
            if (!isClassAvailable(libraryName)) {
                return false
            }
        }
        return true
    }

    fun sendUnityMessage(methodName: String, message: String = "") {
        LogHelper.d(TAG, "unitySendMessage -> $methodName $message")
        if (isUnityPlayerPresent) {
            UnityPlayer.UnitySendMessage(UnityMessages.planktonObjectName, methodName, message)
        }
    }
}
