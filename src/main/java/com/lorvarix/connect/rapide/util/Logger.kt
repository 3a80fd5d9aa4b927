/*
 * Offers static-style logging helpers that each add a line to the Crashlytics custom log; only e
 * and w also write to Logcat, while i, d and v go to Crashlytics alone.
 */
package com.lorvarix.connect.rapide.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class Logger {


    companion object {

        fun e(tag: String, log: String, ex: Throwable? = null) {
            Log.e(tag, log, ex)
            logToCrashlytics("E", tag, log, ex)
        }

        fun w(tag: String, log: String, ex: Throwable? = null) {
            Log.w(tag, log, ex)
            logToCrashlytics("W", tag, log, ex)
        }

        fun i(tag: String, log: String, ex: Throwable? = null) {
            logToCrashlytics("I", tag, log, ex)
        }

        fun d(tag: String, log: String, ex: Throwable? = null) {
            logToCrashlytics("D", tag, log, ex)
        }

        fun v(tag: String, log: String, ex: Throwable? = null) {
            logToCrashlytics("V", tag, log, ex)
        }

        private fun logToCrashlytics(level: String, tag: String, log: String, ex: Throwable? ) {
            // For example, tag "Net", level "W" and log "timeout" give "Net: W timeout".
            val crashlyticsLog = StringBuilder("$tag: $level $log")

            if (ex != null) {
                // Cause, message and stack frames are appended straight after the text with no
                // separator, a null cause or message shows as the word null, and the frames go one
                // per line.
                crashlyticsLog.append(ex.cause)
                crashlyticsLog.append(ex.message)
                crashlyticsLog.append(ex.stackTrace.joinToString("\n"))
            }

            FirebaseCrashlytics.getInstance().log(crashlyticsLog.toString())
        }
    }

}
