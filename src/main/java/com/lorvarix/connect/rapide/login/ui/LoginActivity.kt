/*
 * Runs the login screen: startup waits on a remote-configuration check, then either restores an
 * existing session or sends the user through a browser OAuth flow or Google Sign-In, and opens the
 * map screen on success. onCreate loads the Koin modules and picks onServicesInitialized or
 * onRetrievingConfigurationFailed; the former attaches observers and asks the view model whether a
 * user is already logged in. The authState observer drives the UI: Done calls setupViews, Success
 * navigates away and Error shows a toast. onResume picks up OAuth redirects from the intent data,
 * and two in-progress flags stop setupViews from reopening the browser while a login finishes.
 */
package com.lorvarix.connect.rapide.login.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.room.Room
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvarix.connect.rapide.BuildConfig
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.MConnectApp
import com.lorvarix.connect.rapide.base.MConnectUpdateChecker
import com.lorvarix.connect.rapide.base.RemoteConfigManager
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.common.ext.isTablet
import com.lorvarix.connect.rapide.common.ext.showConnectionErrorDialog
import com.lorvarix.connect.rapide.common.model.Done
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.configuration.interfaces.EnvironmentConfigurationListener
import com.lorvarix.connect.rapide.databinding.ActivityWebLoginBinding
import com.lorvarix.connect.rapide.di.loginModule
import com.lorvarix.connect.rapide.di.networkModule
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import com.lorvarix.connect.rapide.util.Logger
import com.lorvarix.connect.rapide.util.NetworkState
import com.scottyab.rootbeer.RootBeer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.parameter.parametersOf

/**
 * Receives the remote-config outcome through EnvironmentConfigurationListener, and onCreate also
 * calls both callbacks directly.
 */
class LoginActivity : AppCompatActivity(), EnvironmentConfigurationListener {

    private lateinit var binding: ActivityWebLoginBinding
    private val loginViewModel: LoginViewModel by viewModel()
    private val prefs: SharedPreferences by inject { parametersOf() }
    private var isServicesInitialized = false
    /**
     * Set when an authorization redirect is passed to the view model and cleared in
     * goToNextScreen; setupViews checks it so a Done state does not reopen the browser.
     */
    private var loginInProgress: Boolean = false
    /**
     * Set when the Google sign-in activity starts and cleared on its result, on cancel, on
     * sign-out and on navigation; onResume checks it so a repeated resume with the Google redirect
     * starts only one sign-in.
     */
    private var googleLoginInProgress: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated; the rest of onCreate still runs even if this
        // finishes the task, because finishing takes effect only afterwards.
        checkForMichelinAppAndLaunchIt()
        // Application ids containing the checked package prefix are tagged with the first brand
        // value, and every other build gets the second.
        val variant = if (BuildConfig.APPLICATION_ID.contains("com.michelinconnectedfleet")) "MICHELIN" else "LORVARIX"
        Firebase.analytics.setUserProperty("app_brand_variant", variant)

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!isTablet()) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = ActivityWebLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // in case the user has logged in with Google need to log out if he chooses log out
        intent.extras?.let { bundle ->
            val googleSignOutValue = bundle.get(GOOGLE_SIGN_OUT_KEY)
            // The extra is read untyped, so it matches only when the caller stored
            // GOOGLE_SIGN_OUT_CODE as an Int; any other type or value skips the sign-out.
            if (googleSignOutValue == GOOGLE_SIGN_OUT_CODE) {
                logoutWithGoogle()
            }
        }
        // Makes the loginModule and network definitions available before the lazy loginViewModel
        // is first used; goToNextScreen unloads the network module again.
        loadKoinModules(listOf(loginModule, networkModule()))
        // Works as a readiness probe: only an exact match between the fetched long and
        // REMOTE_CONFIG_DUMMY_READ_KNOWN_VALUE counts as a loaded configuration, and any other
        // value takes the failure path.
        if (REMOTE_CONFIG_DUMMY_READ_KNOWN_VALUE == FirebaseRemoteConfig.getInstance().getLong(
                REMOTE_CONFIG_DUMMY_READ_KEY,
            )
        ) {
            onServicesInitialized()
        } else {
            onRetrievingConfigurationFailed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The intent carries data only when a redirect relaunches this activity; with no data the
        // spinner is hidden so the login button shows.
        val uri = intent.data
        if (uri != null) {
            // With auth_redirect_scheme "x", only URIs beginning "x:/oauth2redirect" take this
            // branch, and the whole URI string goes to processResultForAccessToken.
            if (uri.toString().startsWith(resources.getString(R.string.auth_redirect_scheme) + ":/oauth2redirect")) {
                // login screen
                loginInProgress = true
                showProgress(true)
                loginViewModel.processResultForAccessToken(uri.toString())
                // The code is used once: a later resume does not exchange it again.
                intent.data = null
            } else if (uri.toString().startsWith(getString(R.string.google_oauth_redirect))) {
                // The Google redirect starts the sign-in activity only if none is already running.
                if (!googleLoginInProgress) {
                    loginWithGoogle()
                }
            }
        } else {
            showProgress(false)
        }
    }

    private fun setupViews() {

        // The button always reopens the custom tab, so a user who left the browser can retry.
        binding.bLogin.setOnClickListener {
            openUrlInTheCustomTab()
        }
        // Runs on every Done state, so an auth flow already under way must not open a second
        // browser tab.
        if (loginInProgress || googleLoginInProgress) {
            return
        } else {
            openUrlInTheCustomTab()
        }
    }

    private fun openUrlInTheCustomTab() {
        showProgress(true)
        try {
            val redirect = resources.getString(R.string.auth_redirect_scheme) + ":/oauth2redirect"
            // The redirect passed here has to match the prefix onResume checks, or the returning
            // redirect will not be recognised.
            val url = loginViewModel.getAuthUrl(loginViewModel.loginUrl, "ConnectRapideMobileApp", redirect)
            val customTabsIntent = CustomTabsIntent.Builder()
                .build()
            // Keeps the browser tab out of the back stack once the user leaves it.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } catch (e: Exception) {
            showProgress(false)
            showError(getString(R.string.network_retrieving_error_msg))
        }
    }

    private fun reloadActivity() {
        googleLoginInProgress = false
        // user pressed log in and pressed cancel banner
        intent.data = null
        // Restarts this activity in a fresh task with transitions disabled, so the restart shows
        // no animation.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    private fun observeNetworkState() {
        // A network error shows a dialog, and an invalid refresh token logs the user out and
        // restarts this screen.
        loginViewModel.observeNetworkState().observe(this) { networkState ->
            if (networkState == NetworkState.NETWORK_ERROR) {
                showConnectionErrorDialog {}
            } else if (networkState == NetworkState.REFRESH_TOKEN_INVALID) {
                Logger.d("MConnect", this.javaClass.simpleName + "  RESPONSE : API_ERROR_INVALID_REFRESH_TOKEN")
                loginViewModel.logout()
                finish()
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    private fun observeUserSession() {
        loginViewModel.authState.observe(this) { result ->
            when (result) {
                is Loading -> {
                    showProgress(true)
                }
                is Success -> {
                    // The spinner stays up while the map screen is being opened.
                    showProgress(true)
                    goToNextScreen()
                }
                is Done -> {
                    setupViews()
                }
                is Error -> {
                    showProgress(false)
                    Logger.d("MConnect", "User failed to authenticate: ${result.error}")
                    showError(result.error)
                }
            }
        }
    }

    private fun goToNextScreen() {
        val intent = Intent(this, MapActivity::class.java)
        // The new task replaces the login task, so Back does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Drops the network definitions loaded in onCreate before leaving the login screen.
        unloadKoinModules(networkModule())
        startActivity(intent)
        finish()
        loginInProgress = false
        googleLoginInProgress = false
    }

    private fun showError(message: String) {
        // The message is inserted into the user_failed format string.
        Toast.makeText(this, getString(R.string.user_failed, message), Toast.LENGTH_LONG).show()
    }

    override fun onStart() {
        super.onStart()
        // The root check is skipped on these emulator fingerprints, and on any other device
        // RootBeer decides; a rooted device has its local data wiped and the screen closes before
        // the spinner is set up.
        if ((
                !Build.FINGERPRINT.contains("google/sdk_gphone_x86_arm") &&
                    !Build.FINGERPRINT.contains("google/sdk_gphone64_arm64") &&
                    !Build.FINGERPRINT.contains("google/sdk_gphone_arm64") &&
                    !Build.FINGERPRINT.contains("google/sdk_gphone_x86_64_arm64")
                ) &&
            RootBeer(this).isRooted
        ) {
            // Clear the DB
            GlobalScope.launch {
                // Opens its own Room instance on the "mconnect" database to clear and close it, on
                // GlobalScope so the work outlives the finished activity.
                val db: AppDatabase = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "mconnect").build()
                db.clearAllTables()
                db.close()
            }
            Toast.makeText(applicationContext, R.string.rooted_device, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        initEnvironmentSpinner()
    }

    private fun initEnvironmentSpinner() {
        // The environment spinner is always hidden.
        binding.spinnerEnvironment.visibility = View.GONE
    }

    fun loginWithGoogle() {
        googleLoginInProgress = true
        val signInIntent: Intent = googleSignInClient.signInIntent
        // onActivityResult does not check this request code, so any result delivered here is
        // handled as the Google sign-in result.
        startActivityForResult(signInIntent, 999)
    }

    fun logoutWithGoogle() {
        googleSignInClient.signOut()
        googleLoginInProgress = false
    }

    /**
     * Builds a new client on every access, requesting email and an ID token for the configured
     * client id, so sign-in and sign-out each use their own client.
     */
    private val googleSignInClient: GoogleSignInClient
        get() {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(resources.getString(R.string.google_oauth_client_id))
                .build()
            return GoogleSignIn.getClient(this, gso)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result restarts the activity, and any other result is parsed as a Google
        // account.
        if (resultCode == RESULT_CANCELED) {
            reloadActivity()
        } else {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        googleLoginInProgress = false
        intent.data = null
        // An unsuccessful task ends with a message; the progress flag has already been reset.
        if (completedTask.isSuccessful) {
            val account: GoogleSignInAccount? =
                completedTask.getResult(ApiException::class.java)
            // The ID token is sent through the view model with the same client name as the browser
            // flow, and its outcome arrives through authState.
            loginViewModel.loginWithGoogle(
                account?.idToken!!,
                "ConnectRapideMobileApp",
                ":/oauth2redirect",
            )
        } else {
            showError(getString(R.string.network_retrieving_error_msg))
        }
    }

    /**
     * The spinner and the login button are never shown together.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            binding.loginProgress.visibility = View.VISIBLE
            binding.bLogin.visibility = View.GONE
        } else {
            binding.loginProgress.visibility = View.GONE
            binding.bLogin.visibility = View.VISIBLE
        }
    }

    override fun onServicesInitialized() {
        Log.d("MConnect", "remote config: LoginActivity onServicesInitialized")
        isServicesInitialized = true
        // The environment is saved first, then observers are attached, and only after that does
        // the session check start.
        loginViewModel.saveEnvironmentConfiguration()
        configureObservers()
        loginViewModel.checkUserLoggedIn(Utils.isConnected(this))
    }

    private fun configureObservers() {
        Log.d("MConnect", "remote config: LoginActivity configureObservers")
        // When the checker reports an update, the session observer is never attached, so this
        // screen neither logs in nor navigates.
        val updateAvailable = MConnectUpdateChecker(this).check()
        observeNetworkState()

        if (!updateAvailable) observeUserSession()
    }

    override fun onRetrievingConfigurationFailed() {
        Log.d("MConnect", "remote config: Login Activity remoteConfig onRetrievingConfigurationFailed")
        displayRemoteConfigError()

        // Offline with a cached configuration, the screen goes on to the observers and session
        // check while the retry text stays visible; when online, the failure stops at the error
        // view.
        if (!Utils.isConnected(this)) {
            val cachedConfig = (application as MConnectApp).retrieveCachedEnvironmentConfiguration()
            if (cachedConfig != null) {
                configureObservers()
                loginViewModel.checkUserLoggedIn(Utils.isConnected(this))
            }
        }
    }

    private fun displayRemoteConfigError() {
        Log.d("MConnect", "remote config: LoginActivity displayRemoteConfigError")
        binding.loginProgress.visibility = View.GONE
        binding.spinnerEnvironment.visibility = View.GONE
        binding.retryText.visibility = View.VISIBLE
    }

    private fun restartApp(activity: AppCompatActivity) {
        val packageManager: PackageManager = activity.packageManager
        val intent: Intent? = packageManager.getLaunchIntentForPackage(activity.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.finishAffinity()
        activity.startActivity(intent)
    }

    private fun checkForMichelinAppAndLaunchIt() {
        // Only builds outside the checked package prefix, with the remote flag on, try to hand
        // over to the other app.
        if (!BuildConfig.APPLICATION_ID.contains("com.michelinconnectedfleet") &&
            RemoteConfigManager.getBoolean("auto_launch_michelin_variant")
        ) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("com.michelinconnectedfleet.mconnect.launch:/app"))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // From Android 11, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes the launch throw
                // ActivityNotFoundException unless a non-browser app handles the URI, so a browser
                // never opens it.
                intent.flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                } else {
                    Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                // Reached only when startActivity did not throw.
                finishAndRemoveTask()
            } catch (e: ActivityNotFoundException) {
                // Unable to open Michelin app
            }
        }
    }

    companion object {
        const val GOOGLE_SIGN_OUT_KEY = "google_sign_out"
        /**
         * Must be stored as an Int in the sign-out extra to match the check in onCreate.
         */
        const val GOOGLE_SIGN_OUT_CODE = 90
        const val REMOTE_CONFIG_DUMMY_READ_KEY = "dummy_config_read_check_value"
        const val REMOTE_CONFIG_DUMMY_READ_KNOWN_VALUE = 989898L
    }
}
