package com.lorvarix.connect.rapide.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.lorvarix.connect.rapide.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Holds the release notes notification channel setup, gated by IS_ENABLED.
 */
class WhatsNew: KoinComponent {

    private val prefs: SharedPreferences by inject { parametersOf() }

    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            val description = context.getString(R.string.release_notes)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Repeating this with the same CHANNEL_ID does not create a second channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    // Release notes notifications are currently disabled
    fun showNotificationIfNeeded(context: Context) {
        // IS_ENABLED is a compile-time false, so this always returns without posting anything.
        if (!IS_ENABLED) {
            return
        }
    }

    companion object {
        const val IS_ENABLED = false
        const val LAST_VERSION = "last_version"
        /**
         * The system keys the channel on this ID, so renaming it creates a separate channel with
         * fresh user settings.
         */
        const val CHANNEL_ID = "release notes channel"
        const val NOTIFICATION_ID = 201
    }
}
