package co.fentenex.plankton.playservices

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import co.fentenex.plankton.AbrUtils
import co.fentenex.plankton.savegame.SaveGameEntity
import co.calnovik.game.core.helper.LogHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.SnapshotsClient.DataOrConflict
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

class SavingService : Service() {

  private val logTag = "AbrSavingService"
  /**
   * Upper bound on conflict resolutions for one save before it is reported as failed.
   */
  private val maxRetries = 10

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onDestroy() {
    super.onDestroy()
    LogHelper.d(logTag, "Service destroyed!")
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // The casts throw if an extra is missing, before the try block, so a missing extra is never
    // reported as a failed save.
    val data = intent?.extras?.get("data") as String
    val fileName =
        intent?.extras?.get("fileName") as String
    val description =
        intent?.extras?.get("description") as String

    val account = GoogleSignIn.getLastSignedInAccount(
        AbrUtils.getApplication())

    // Without a signed-in account no snapshot client can be built, so the save fails immediately.
    if (account == null) {
      AbrUtils.logToView(logTag, "User not signed in.")
      AbrUtils.sendUnityMessage("OnSaveResult", "false")
    } else {
      try {
        openSnapshot(account, SaveGameEntity(fileName, data, description))
        // Returns before stopSelf() because the save runs asynchronously; the completion callbacks
        // stop the service instead.
        return START_STICKY_COMPATIBILITY
      } catch (exception: Exception) {
        AbrUtils.logToView(logTag, "Error while performing save operation " +
            "$exception")
        AbrUtils.sendUnityMessage("OnSaveResult", "false")
      }
    }

    // Reached only when the save was never started, on either the sign-in or exception path.
    stopSelf()
    return START_STICKY_COMPATIBILITY
  }

  /* Second step of the save: the data is written to the opened snapshot
     synchronously using writeBytes() and committed to the cloud using
     commitAndClose(). */
  private fun commitSnapshot(
    account: GoogleSignInAccount, snapshot: Snapshot, bytes: ByteArray,
    description: String
  ): Task<SnapshotMetadata> {

    // First, write the data (synchronous step).
    snapshot.snapshotContents.writeBytes(bytes)

    // Create the change operation.
    val metadataChange = SnapshotMetadataChange.Builder()
        .setDescription(description)
        .build()

    // Commit the operation.
    return Games.getSnapshotsClient(
        AbrUtils.getApplication(), account).commitAndClose(snapshot,
        metadataChange)
  }

  /* Open a snapshot using a filename, creating it if missing.
    Conflicts are resolved in the handleOpenResult() callback. */
  private fun openSnapshot(account: GoogleSignInAccount, entity: SaveGameEntity) {
    val snapshotsClient =
        Games.getSnapshotsClient(AbrUtils.getApplication(), account)

    // Passing true creates the snapshot when no file with this name exists yet.
    snapshotsClient.open(entity.fileName, true)
        .addOnFailureListener(object : OnFailureListener {
          override fun onFailure(e: Exception) {
            // Error while opening snapshot.
            AbrUtils.logToView(logTag,
                "Snapshot client failed to open: $e")

            AbrUtils.sendUnityMessage("OnSaveResult", "false")
            stopSelf()
          }
        })
        .addOnCompleteListener(object :
            OnCompleteListener<DataOrConflict<Snapshot>> {
          override fun onComplete(task: Task<DataOrConflict<Snapshot>>) {
            // Failures are already handled by the failure listener.
            if (task.isSuccessful) {
              // The first attempt starts counting at zero.
              handleOpenResult(task.result, snapshotsClient, account,
                  entity, 0)
            }
          }
        })
  }

  /**
   * The text is encoded with Kotlin's default UTF-8 before being written.
   */
  private fun saveSnapshot(account: GoogleSignInAccount,
      snapshot: Snapshot, entity: SaveGameEntity) {
    // Encode the data
    val byteArray = entity.data.toByteArray()

    // Save the snapshot.
    commitSnapshot(account, snapshot, byteArray, entity.description)
        .addOnCompleteListener(object :
            OnCompleteListener<SnapshotMetadata> {
          // Every outcome of the commit reports OnSaveResult exactly once and then stops the
          // service.
          override fun onComplete(task: Task<SnapshotMetadata>) {
            if (task.isSuccessful) {
              AbrUtils.logToView(logTag, "Game saved successfully.")
              AbrUtils.sendUnityMessage("OnSaveResult", "true")
            } else {
              AbrUtils.logToView(logTag,
                  "Failed to save game: " + task.exception)
              AbrUtils.sendUnityMessage("OnSaveResult", "false")
            }

            stopSelf()
          }
        })
  }

  /* Check results of Open Snapshot.
     This includes handling for snapshot merge conflicts. */
  private fun handleOpenResult(
    result: DataOrConflict<Snapshot>,
    snapshotsClient: SnapshotsClient,
    account: GoogleSignInAccount,
    entity: SaveGameEntity,
    countOfTries: Int
  ) {
    if (result.isConflict && result.conflict != null) {
      // This is a merge conflict. Automatically resolve it (with the most
      // recent snapshot as the winner).
      LogHelper.d(logTag, "Conflict in opening snapshot!")
      // Resolve the conflict
      // When both timestamps are equal the primary snapshot wins, so ties never pick the
      // conflicting one.
      val snapshot = if (result.conflict!!.snapshot.metadata.lastModifiedTimestamp >=
          result.conflict!!.conflictingSnapshot
              .metadata.lastModifiedTimestamp
      ) {
        result.conflict!!.snapshot
      } else {
        result.conflict!!.conflictingSnapshot
      }

      // Now retry the operation:
      snapshotsClient.resolveConflict(result.conflict!!.conflictId, snapshot)
          .continueWithTask(
              ConflictContinuation(countOfTries, this, snapshotsClient, account,
                  entity))
    } else {
      LogHelper.d(logTag, "Processing snapshot data...")
      // An open result with neither a conflict nor data reports no result and leaves the service
      // running.
      if (result.data != null) {
        // save the snapshot.
        saveSnapshot(account, result.data!!, entity)
      }
    }
  }

  /**
   * Inner class so it can call handleOpenResult() and stopSelf() on the owning service.
   */
  private inner class ConflictContinuation(private val countOfTries: Int,
      private val context: Context,
      private val snapshotsClient: SnapshotsClient,
      private val account: GoogleSignInAccount,
      private val entity: SaveGameEntity) : Continuation<DataOrConflict<Snapshot>, Task<DataOrConflict<Snapshot>>> {
    /**
     * Returns the task unchanged; retries happen through handleOpenResult() with countOfTries plus
     * one, so at most maxRetries + 1 resolutions are attempted before reporting failure.
     */
    override fun then(task: Task<DataOrConflict<Snapshot>>): Task<DataOrConflict<Snapshot>> {
      if (!task.isSuccessful) {
        // The resolve call itself failed; report the save as failed.
        AbrUtils.sendUnityMessage("OnSaveResult", "false")
        stopSelf()
      } else if (task.result.isConflict) {
        // Try up to maxRetries to resolve the conflict.
        if (countOfTries < maxRetries) {
          // Try again.
          handleOpenResult(task.result, snapshotsClient, account, entity,
              countOfTries + 1)
        } else {
          // Too many conflicts have occurred; report the save as failed.
          LogHelper.d(logTag, "Save conflict after $countOfTries " +
              "tries.")
          AbrUtils.sendUnityMessage("OnSaveResult", "false")
          stopSelf()
        }
      } else {
        // The conflict is resolved, so the reopened snapshot is written now.
        handleOpenResult(task.result, snapshotsClient, account, entity, countOfTries)
      }
      return task
    }
  }
}
