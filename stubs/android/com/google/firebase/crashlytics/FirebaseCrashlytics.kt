// A plain stand-in for Firebase Crashlytics, because no registry here serves Firebase and no reports are sent: log lines go to logcat.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Log.v("FirebaseCrashlytics", message)
    }

    fun setCustomKey(key: String, value: String) {
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
