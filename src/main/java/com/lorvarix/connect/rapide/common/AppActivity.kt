/*
 * Chooses the first screen after launch. onCreate registers this activity as the environment
 * configuration listener and then starts the configuration fetch. The resulting callback opens
 * onboarding or login, and finish() removes this activity from the back stack. A failed fetch
 * still goes to login, after showing a toast with the package name.
 */
package com.lorvarix.connect.rapide.common

import android.content.SharedPreferences
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lorvarix.connect.rapide.base.MConnectApp
import com.lorvarix.connect.rapide.configuration.interfaces.EnvironmentConfigurationListener
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject

class AppActivity : AppCompatActivity(), EnvironmentConfigurationListener {

    private val prefs: SharedPreferences by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before the fetch starts means any callback the fetch makes can reach this
        // activity.
        MConnectApp.setEnvironmentConfigurationListener(this)
        (application as MConnectApp).retrieveFirebaseConfig()
    }

    override fun onServicesInitialized() {
        if (shouldShowOnboarding()) {
            startOnboarding()
        } else {
            startLogin()
        }
    }

    override fun onRetrievingConfigurationFailed() {
        Toast.makeText(this, "Package1: $packageName", Toast.LENGTH_LONG).show()
        startLogin()
    }

    /**
     * The default of true makes onboarding appear when the flag has never been stored.
     */
    private fun shouldShowOnboarding(): Boolean = prefs.getBoolean("show_onboarding", true)

    private fun startOnboarding() {
        // The flag is cleared before navigating, so onboarding is shown at most once per stored
        // preferences.
        prefs.edit().putBoolean("show_onboarding", false).apply()
        startActivity(Intent(this, OnBoardingActivity::class.java))
        finish()
    }

    private fun startLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
