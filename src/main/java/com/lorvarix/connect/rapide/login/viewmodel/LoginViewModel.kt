/*
 * Runs the app's OAuth sign-in with PKCE and keeps the session in SharedPreferences. A one-time
 * state, verifier and S256 challenge are kept in the companion object, so every instance shares
 * them. The state and challenge go into the browser URL or the Google request. The returned code
 * and the verifier are then exchanged through LoginRepository. A successful login is written to
 * prefs, and checkUserLoggedIn reads it back on a later start to restore the bearer token and unit
 * settings. Each outcome is posted to authState as Loading, Success, Error or Done.
 */
package com.lorvarix.connect.rapide.login.viewmodel

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.api.client.auth.oauth2.BrowserClientRequestUrl
import com.google.gson.GsonBuilder
import com.lorvarix.connect.rapide.base.BaseViewModel
import com.lorvarix.connect.rapide.common.interceptor.AuthInterceptor
import com.lorvarix.connect.rapide.common.model.Done
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.security.SecurityUtils
import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import com.lorvarix.connect.rapide.configuration.EnvironmentServicesConfig
import com.lorvarix.connect.rapide.login.model.AuthenticatedDTO
import com.lorvarix.connect.rapide.login.model.GrantType
import com.lorvarix.connect.rapide.login.model.LoginResponseDTO
import com.lorvarix.connect.rapide.login.model.MNOAuthRequestData
import com.lorvarix.connect.rapide.login.model.UnitSettings
import com.lorvarix.connect.rapide.login.repository.LoginRepository
import com.lorvarix.connect.rapide.settings.UserSettings
import com.squareup.moshi.Moshi

import java.security.SecureRandom

import kotlinx.coroutines.launch

import okhttp3.Credentials

import org.koin.java.KoinJavaComponent

class LoginViewModel(
    private val loginRepository: LoginRepository,
    private val prefs: SharedPreferences,
    private val auth: AuthInterceptor,
    private val moshi: Moshi,
    private val userSettings: UserSettings,
    private val environmentConfiguration: EnvironmentConfiguration
) : BaseViewModel<AuthenticatedDTO>() {

    /**
     * Only this class writes the auth state; observers get the read-only authState below.
     */
    private val mutableAuthState = MutableLiveData<Results<AuthenticatedDTO>>()
    val authState: LiveData<Results<AuthenticatedDTO>>
        get() = mutableAuthState

    /**
     * Creates the PKCE values only if no earlier instance has already made them.
     */
    init {
        generateBase64EncodedParameters()
    }

    /**
     * With no connection, Success is posted at once from the stored person. Success is posted
     * again, or Error, after updateSettings. When connected, the UI waits for updateSettings
     * alone.
     */
    fun checkUserLoggedIn(isConnected: Boolean) {
        executeUseCase({
        mutableAuthState.value = Loading
        when (val result = loginRepository.isUserLoggedIn()) {
            is Success -> {
                if (result.data.isNotEmpty()) {
                    if (!isConnected) {
                        mutableAuthState.value = Success(
                            AuthenticatedDTO(
                                authenticated = true,
                                personId = result.data[0].personId
                            )
                        )
                    }
                    // Rebuilds the header from what saveToEncryptedPreference stored. For example,
                    // tokenType "Bearer" and token "abc" give "Bearer abc". A missing token gives
                    // "Bearer " with only the space.
                    auth.setToken(
                        prefs.getString("tokenType", "Bearer")
                            .plus(" ")
                            .plus(prefs.getString("token", "")!!)
                    )
                    // The stored settings are used first so they are present before the fresh copy
                    // arrives. Stored JSON that Moshi parses to null throws at the !!.
                    if (prefs.getString("userSettings", "") != "") {
                        userSettings.unitSettings =
                            moshi.adapter(UnitSettings::class.java)
                                .fromJson(prefs.getString("userSettings", "")!!)!!
                    }
                    updateSettings(result.data[0].personId)
                } else {
                    // No stored user: the login prompt is shown, as for any other failure.
                    mutableAuthState.value = Done(200)
                }
            }
            else -> {
                // Any result from isUserLoggedIn other than Success also shows the login prompt.
                mutableAuthState.value = Done(200)
            }
        }
    })
    }

    /**
     * On Success it refreshes both the in-memory and the stored unit settings, then confirms the
     * session. Results that are neither Success nor Error post nothing.
     */
    private suspend fun updateSettings(personId: String) {
        executeUseCase({
        when (val settings = loginRepository.getUserSettings()) {
            is Success -> {
                userSettings.unitSettings = settings.data.unitSettings
                val editor = prefs.edit()
                editor.putString(
                    "userSettings",
                    moshi.adapter(UnitSettings::class.java).toJson(settings.data.unitSettings)
                )
                editor.apply()
                mutableAuthState.value = Success(
                    AuthenticatedDTO(
                        authenticated = true,
                        personId = personId
                    )
                )
            }
            is Error -> {
                mutableAuthState.value = Error("Oops.. An Error Occurred")
            }
        }
    })
    }

    fun login(accessCode: String) {
        // Client credentials in basic-auth form are set on the interceptor so the code-exchange
        // request is sent with them.
        val authCredentials: String = Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")

        // The redirect URI must equal the one given when the code was requested, or the server
        // refuses the exchange.
        val redirectUri = if ("rel".startsWith("michelin")) {
            "com.michelinconnectedfleet.mconnect"
        } else {
            "com.lorvarix.connectrapide"
        }.plus(":/oauth2redirect")
        auth.setToken(authCredentials)
        // The code verifier sent here lets the server check that its SHA-256 matches the challenge
        // sent with the authorization request.
        val loginRequestData = MNOAuthRequestData(
            grantType = GrantType.AUTHORIZATION_CODE.toString(),
            redirectURI = redirectUri,
            codeVerifier = codeVerifier,
            accessCode = accessCode
        )

        executeUseCase({
        when (val result = loginRepository.login(loginRequestData)) {
            is Success -> {
                val loginResponseDTO = result.data
                // A response that is not authenticated is a failed login: no session is saved.
                if (!loginResponseDTO.authenticated) {
                    mutableAuthState.value = Error("Oops.. An Error Occurred")
                    return@executeUseCase
                }

                if (loginResponseDTO.authenticated) {
                    // An authenticated response must carry customerId and unitSettings; the !!
                    // here and below throw if either is null.
                    getKoin().setProperty("customerId", loginResponseDTO.customerId!!)
                }
                // Success is posted before the settings and prefs are written, so observers may
                // act before the session is stored.
                mutableAuthState.value = Success(mapToAuthenticatedData(loginResponseDTO))
                userSettings.apply {
                    customerId = loginResponseDTO.customerId!!
                    unitSettings = loginResponseDTO.unitSettings!!
                }
                saveToEncryptedPreference(loginResponseDTO)
            }
            is Error -> {
                mutableAuthState.value = Error("Oops.. An Error Occurred")
            }
        }
    })
    }

    /**
     * The Google ID token is sent with the same shared state and challenge, so the later code can
     * be checked and exchanged by the same path as browser login.
     */
    fun loginWithGoogle(accountToken: String, clientId: String, redirectURI: String) {
        val query = mapOf(
            "id_token" to accountToken,
            "client_id" to clientId,
            "state" to state,
            "redirect_uri" to redirectURI,
            "code_challenge" to codeChallenge,
            "code_challenge_method" to "S256"
        )

        executeUseCase({
        when (val result = loginRepository.loginGoogle(query as Map<String, String>)) {
            is Success -> {
                val response = result.data
                processResultForAccessToken(response.oAuthRedirectUrl)
            }
            is Error -> {
                mutableAuthState.value = Error("Oops.. An Error Occurred")
            }
        }
    })
    }

    /**
     * Only a redirect whose state equals the stored state and which carries a code leads to login.
     * For example, "...?state=S&code=C" with S stored calls login("C"). A wrong state, a missing
     * code or a null URL does nothing and posts no result.
     */
    fun processResultForAccessToken(resultUrl: String?) {
        resultUrl?.run {
            val uri = Uri.parse(this)
            val responseState = uri.getQueryParameter("state")
            val code = uri.getQueryParameter("code")
            if (responseState == state && code != null) {
                login(code)
            }
        }
    }

    /**
     * Writes the keys that checkUserLoggedIn reads back on the next start, plus refreshToken and
     * customerId.
     */
    private fun saveToEncryptedPreference(loginResponseDTO: LoginResponseDTO) {
        val editor = prefs.edit()
        editor.apply {
            putString("token", loginResponseDTO.token)
            putString("refreshToken", loginResponseDTO.refreshToken)
            putString("customerId", loginResponseDTO.customerId!!)
            putString("tokenType", loginResponseDTO.tokenType)
            putString(
                "userSettings",
                moshi.adapter(UnitSettings::class.java).toJson(loginResponseDTO.unitSettings)
            )
        }.apply()
    }

    private fun mapToAuthenticatedData(data: LoginResponseDTO): AuthenticatedDTO =
        AuthenticatedDTO(data.authenticated, data.personId)

    /**
     * Reads the shared companion value, so every instance reports the same state.
     */
    val state: String?
        get() = Companion.state

    /**
     * Builds the browser authorization URL. It carries the state and S256 challenge, while the
     * verifier stays in memory until login.
     */
    fun getAuthUrl(url: String, clientId: String, redirectURI: String): String {
        return BrowserClientRequestUrl(url, clientId).setState(state)
            .setRedirectUri(redirectURI)
            .set("code_challenge", codeChallenge)
            .set("code_challenge_method", "S256")
            .build()
    }

    // PKCE state, verifier and S256 challenge, generated once and shared by all instances
    private fun generateBase64EncodedParameters() {
        // State is the guard: all three values are regenerated only after clearGeneratedCodes has
        // reset them.
        if (Companion.state == null) {
            // 32 random bytes, base64url-encoded without padding, give a 43-character string.
            Companion.state = base64EncodedUrlNoPadding(getNextSecureBytes(32))

            Companion.codeVerifier = base64EncodedUrlNoPadding(getNextSecureBytes(32))
            Companion.codeChallenge = base64EncodedUrlNoPadding(
                SecurityUtils.sha256(
                    codeVerifier!!,
                    32
                )!!
            )
        }
    }

    /**
     * URL_SAFE with NO_PADDING and NO_WRAP gives a one-line string that can go in a query
     * parameter unescaped.
     */
    private fun base64EncodedUrlNoPadding(input: ByteArray): String {
        return Base64.encodeToString(input, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    private fun getNextSecureBytes(size: Int): ByteArray {
        val bytes = ByteArray(size)
        SecureRandom().nextBytes(bytes)
        return bytes
    }

    /**
     * These values outlive each ViewModel, so the state and verifier survive until
     * clearGeneratedCodes runs.
     */
    companion object {
        var codeVerifier: String? = null
        var state: String? = null
        var codeChallenge: String? = null
        fun clearGeneratedCodes() {
            codeVerifier = null
            state = null
            codeChallenge = null
        }
    }

    /**
     * clear() removes every preference, the saved remote config copy included. commit() writes
     * this synchronously.
     */
    private fun clearAllUserResource() {
        KoinJavaComponent.getKoin().deleteProperty("customerId")
        prefs.edit().apply {
            clear()
            commit()
        }
    }

    fun logout() {
        viewModelScope.launch {
            loginRepository.logOut()
        }
        clearAllUserResource()
    }

    /**
     * Returns an empty string when the configuration, auth service or URL is absent.
     */
    val loginUrl: String get() {
        val url = environmentConfiguration.serviceConfigs?.authService?.loginUrl
        Log.d("MConnect","remote config: returning URL: "+url)
        return environmentConfiguration.serviceConfigs?.authService?.loginUrl ?: ""
    }

    /**
     * Stores the current service configuration as Gson JSON, written synchronously with commit().
     */
    fun saveEnvironmentConfiguration() {
        val localCopy = GsonBuilder().create().toJson(
            environmentConfiguration.serviceConfigs,
            EnvironmentServicesConfig::class.java
        )
        prefs.edit().putString("remote_config_local_copy", localCopy).commit()
    }
}
