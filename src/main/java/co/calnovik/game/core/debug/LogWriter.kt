/*
 * Redirects the device's logcat output into a timestamped text file on external storage.
 * startLogging checks that storage is mounted writable and builds a per-day folder named after the
 * app label. It then clears the logcat buffer and starts a logcat process that writes to a new
 * file. The logcatStarted flag stops later calls from starting another such process. When storage
 * cannot be written, it only logs the storage state.
 */
package co.calnovik.game.core.debug

import co.calnovik.game.core.AbrApplication
import co.calnovik.game.core.helper.LogHelper
import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object LogWriter {
    private const val TAG = "AbrLogWriter"
    /**
     * Set only after both exec calls succeed, so an IOException leaves it false and a later call
     * tries again.
     */
    private var logcatStarted = false

    private val dateStampString: String
        get() {
            val now = Calendar.getInstance().time
            // Locale.US keeps the stamp in ASCII digits whatever the device locale is.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            return dateFormat.format(now)
        }

    private val dateTimeStampString: String
        get() {
            val now = Calendar.getInstance().time
            val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US)

            return dateFormat.format(now)
        }

    private val logFile: File
        get() {
            val app = AbrApplication.getInstance()
            val appName = app.applicationInfo.loadLabel(app.packageManager).toString()

            val dirName =
                Environment.getExternalStorageDirectory().toString() + "/Northwind" + File.separator +
                        appName + File.separator + dateStampString
            val logDir = File(dirName)
            // mkdirs also creates any missing parent folders; its result is only logged and never
            // checked.
            if (!logDir.exists()) {
                val mkdirResult = logDir.mkdirs()
                LogHelper.d(TAG, "Created logDir $mkdirResult")
            }

            LogHelper.d(TAG, "Log directory: $logDir")

            // The name carries a yyyy-MM-dd_HH:mm:ss stamp, so each call within a new second
            // yields a different file in the same day folder.
            val logFileName = "log_" + appName + "_" + dateTimeStampString + ".txt"

            return File(logDir, logFileName)
        }

    private val isExternalStorageReadable: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
        }

    private val isExternalStorageWritable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    @JvmStatic
    fun startLogging() {
        if (isExternalStorageWritable && !logcatStarted) {
            LogHelper.d(TAG, "External storage writable")

            // Read once, since every access of the getter recomputes the stamp and may create the
            // folder.
            val logFile = logFile
            try {
                LogHelper.d(TAG, "Writing logs...")
                // Clearing the buffer first makes the file start with entries from this point on.
                Runtime.getRuntime().exec("logcat -c")
                // Passed as separate arguments so a path with spaces stays one argument
                Runtime.getRuntime().exec(arrayOf("logcat", "-f", logFile.toString()))
                logcatStarted = true
            } catch (e: IOException) {
                LogHelper.e(TAG, "Exception occurred while writing logs to storage!", e)
            }

            // Returning here means the storage state is logged only when logging was not
            // attempted.
            return
        }

        if (isExternalStorageReadable) {
            LogHelper.d(TAG, "External storage readable.")
        } else {
            LogHelper.d(TAG, "External storage not accessible.")
        }
    }
}
