package com.lorvarix.connect.rapide.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.lorvarix.connect.rapide.BuildConfig
import com.lorvarix.connect.rapide.R

/*
* Logic to check the installed version of the app against the version stored in remote config through firebase
*  if the required version is more recent than the installed one, an alert will appear to
*  redirect to the store to update the app
* */

internal class MConnectUpdateChecker(private val context: Context) {

    fun check(): Boolean {
        val requiredVersion =
            RemoteConfigManager.getString(RemoteConfigManager.KEY_MINIMUM_VERSION)

        // The application id does not contain "com.michelinconnectedfleet", so KEY_UPDATE_URL is the
        // key read here.
        val updateUrl = if (BuildConfig.APPLICATION_ID.contains("com.michelinconnectedfleet")) {
            RemoteConfigManager.getString(RemoteConfigManager.KEY_MICHELIN_UPDATE_URL)
        } else {
            RemoteConfigManager.getString(RemoteConfigManager.KEY_UPDATE_URL)
        }

        // The dialog shows only when the remote value is greater than 125. An equal value does not
        // trigger it, and a non-numeric value makes toInt throw.
        return if (!TextUtils.isEmpty(requiredVersion) &&
            125 < requiredVersion.toInt()
        ) {
            showDialog(updateUrl)
            true
        } else {
            false
        }
    }

    private fun showDialog(updateUrl: String) {
        // The dialog cannot be cancelled and has only the update button, so the user cannot
        // dismiss it.
        val dialog = AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(context.resources.getString(R.string.update_prompt_title_android))
            .setMessage(context.resources.getString(R.string.update_prompt_subtitle))
            .setPositiveButton(context.resources.getString(R.string.update_prompt_update_button)) { _, _ ->
                redirectStore(updateUrl)
            }
            .create()

        dialog.show()
    }

    private fun redirectStore(updateUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(updateUrl)
            // Needed when context is not an Activity, since Android rejects starting an activity
            // from such a context without this flag.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
