/*
 * Bridges Google Play Games sign-in and snapshot loading and saving to Unity, reporting outcomes
 * through AbrUtils.sendUnityMessage. signIn stores the content view and checks the last account's
 * scopes. If they fall short it tries a silent sign-in and then launches TransparentActivity with
 * the sign-in intent. Sign-in outcomes go through onSignInFinished, which sends "true" or "false"
 * as OnSignInResult. load opens a snapshot and sends OnLoadResult once the open task completes,
 * while save only hands its arguments to SavingService.
 */
package co.fentenex.plankton.playservices

import android.content.Intent
import android.view.View
import co.fentenex.plankton.AbrUtils
import co.fentenex.plankton.DependencyType
import co.fentenex.plankton.annotations.IgnoreIfNotIncluded
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.tasks.Task
import java.lang.ref.WeakReference

class AbrPlayServices : IPlayServices {

    internal val tag = "AbrPlayServices"

    /**
     * Weak, so the activity's content view is not kept alive by this object; get() may return
     * null, and that null is passed on as is. Only signIn assigns it.
     */
    private lateinit var popupView: WeakReference<View>

    /**
     * Entry point for the task of an explicit sign-in: a failure reports "false", and a success
     * reports "true" and logs the account's email.
     */
    internal fun onSignInResult(task: Task<GoogleSignInAccount>) {
        task
            .addOnFailureListener { onSignInFinished(null, "Sign in error: $it") }
            .addOnSuccessListener {
                onSignInFinished(it, "Signed in successfully, email: ${it.email}")
            }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    @IgnoreIfNotIncluded(type = DependencyType.PlayServices)
    override fun save(fileName: String, data: String, description: String) {
        // Sign-in is not checked here; the three extras are all the service receives.
        val intent = Intent(AbrUtils.getApplication(), SavingService::class.java)
            .putExtra("fileName", fileName)
            .putExtra("data", data)
            .putExtra("description", description)
        AbrUtils.getActivity().startService(intent)
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    @IgnoreIfNotIncluded(methodName = "OnLoadResult", type = DependencyType.PlayServices)
    override fun load(fileName: String) {
        // Stays empty unless the snapshot read succeeds, so a missing account, a failed open or a
        // failed read all send an empty string to Unity.
        var data = ""
        val context = AbrUtils.getApplication()

        val account = GoogleSignIn.getLastSignedInAccount(context)
        if (account == null) {
            AbrUtils.logToView(tag, "User not signed in")
            AbrUtils.sendUnityMessage("OnLoadResult", data)
            return
        }

        val snapshotsClient = Games.getSnapshotsClient(context, account)
        // On a conflict the most recently modified version is taken
        snapshotsClient.open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
            .addOnFailureListener {
                // A failed open only logs; the completion listener still sends the empty data.
                AbrUtils.logToView(tag, "Error while opening Snapshot: $it")
            }
            .addOnSuccessListener {
                val snapshot = it.data
                if (snapshot == null) AbrUtils.logToView(tag, "Snapshot is null")
                try {
                    // A null snapshot or null contents gives null bytes, which become "" instead
                    // of throwing.
                    val bytes = snapshot?.snapshotContents?.readFully()
                    data = if (bytes == null) "" else String(bytes, Charsets.UTF_8)
                    AbrUtils.logToView(tag, "Data loaded successfully: $data")
                } catch (e: Exception) {
                    AbrUtils.logToView(tag, "Error while reading Snapshot: $e")
                }
                // Nothing is written back, so the opened snapshot is released unchanged.
                snapshot?.let { snapshotsClient.discardAndClose(it) }
            }
            .addOnCompleteListener { AbrUtils.sendUnityMessage("OnLoadResult", data) }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    @IgnoreIfNotIncluded(message = "false", methodName = "OnSignInResult", type = DependencyType.PlayServices)
    override fun signIn() {
        // Set before anything else because onSignInFinished reads popupView, and as a lateinit
        // property it throws if signIn has never run.
        popupView = WeakReference(AbrUtils.getActivity().findViewById<View>(android.R.id.content))

        val signInOption = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS).requestEmail()
            .build()

        val account = GoogleSignIn.getLastSignedInAccount(AbrUtils.getApplication())
        // When the last account already holds every scope built above, no client or sign-in flow
        // is needed.
        if (GoogleSignIn.hasPermissions(account, *signInOption.scopeArray))
            onSignInFinished(account, "User already signed in.")
        else
            trySilentSignIn(signInOption)
    }

    private fun onSignInFinished(account: GoogleSignInAccount?, message: String) {
        // Popups are configured only for a real account; a null account just yields "false".
        val data = if (account == null) "false" else {
            AbrUtils.configureGamesPopups(account, popupView.get())
            "true"
        }
        AbrUtils.logToView(tag, message)
        AbrUtils.sendUnityMessage("OnSignInResult", data)
    }

    // Opens the transparent activity, which starts the explicit sign-in
    private fun performSignIn(signInClient: GoogleSignInClient) {
        val activity = AbrUtils.getActivity()
        val intent = Intent(activity, TransparentActivity::class.java)
            .putExtra("signInIntent", signInClient.signInIntent)
        activity.startActivity(intent)
    }

    private fun trySilentSignIn(signInOption: GoogleSignInOptions) {
        val signInClient = GoogleSignIn.getClient(AbrUtils.getApplication(), signInOption)
        // A failed silent attempt sends nothing to Unity; the explicit flow through
        // TransparentActivity takes over instead.
        signInClient.silentSignIn().addOnCompleteListener {
            if (it.isSuccessful) {
                onSignInFinished(it.result, "Signed in silently")
            } else {
                AbrUtils.logToView(tag, "Need explicit sign in")
                performSignIn(signInClient)
            }
        }
    }
}
