/*
 * Runs Retrofit calls for subclasses on the IO dispatcher and maps each response to a Results
 * value: Success with the body, Loading for a successful empty body, or Error. When the parsed
 * error body reports status "401", refreshToken obtains new tokens and execute re-runs the same
 * call once. If that same call fails with 401 again, execute returns an Error with the body text
 * instead of retrying. refreshToken is serialised by a mutex, and a result from the last second is
 * reused. The retry and reuse logic shares the last-error-call, refresh-time and refresh-result
 * fields.
 */
package com.lorvarix.connect.rapide.common.repository

import android.content.SharedPreferences
import android.util.Log
import com.lorvarix.connect.rapide.common.exception.ApiError
import com.lorvarix.connect.rapide.common.exception.RefreshTokenException
import com.lorvarix.connect.rapide.common.interceptor.AuthInterceptor
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.login.model.GrantType
import com.lorvarix.connect.rapide.login.model.MNOAuthRequestData
import com.lorvarix.connect.rapide.login.network.LoginAPIService
import com.lorvarix.connect.rapide.login.network.PersonAPIService
import com.lorvarix.connect.rapide.util.Logger
import com.squareup.moshi.Moshi
import java.util.Locale
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import retrofit2.Response

private const val TAG = "MConnect"
/**
 * Keys in the encrypted preferences under which refreshToken stores the access and refresh tokens.
 */
private const val TOKEN = "token"
private const val REFRESH_TOKEN = "refreshToken"

abstract class BaseRepository : KoinComponent {

    protected val dispatcherProvider: CoroutineDispatcherProvider by inject()
    protected val prefs: SharedPreferences by inject(named("Encrypted"))
    protected val moshi: Moshi by inject()
    protected val auth: AuthInterceptor by inject()
    private val loginAPIService: LoginAPIService by inject()
    private val personAPIService: PersonAPIService by inject()

    /**
     * Zero means no refresh has completed yet, which skips the one-second reuse check.
     */
    private var latestRefreshTimeMs: Long = 0
    private var latestRefreshResult: Boolean = false
    private var requestMutex = Mutex()
    /**
     * Holds call.toString() of the last call that got a 401 and triggered a refresh; it is cleared
     * on success or on the second 401, so each call is retried once.
     */
    private var lastErrorCall = ""

    protected suspend fun <T : Any> execute(call: suspend () -> Response<T>): Results<T> {
        return withContext(dispatcherProvider.io()) {
            // Fails fast if the caller's coroutine was cancelled before the request starts.
            ensureActive()
            try {
                val response = call()
                when {
                    response.isSuccessful -> {
                        lastErrorCall = ""
                        val body = response.body()
                        // A successful response with a null body maps to Loading rather than
                        // Success.
                        body?.let {
                            Logger.d(TAG, "${javaClass.superclass.name} RESPONSE : SUCCESS")
                            Success(body)
                        } ?: Loading
                    }
                    // The status comes from the parsed error body, not the HTTP code; if parsing
                    // fails the fallback object is compared instead.
                    getApiError(response)?.status == "401" -> {
                        // The same call failing again right after a refresh returns Error instead
                        // of refreshing in a loop.
                        if(lastErrorCall == call.toString()) {
                            Logger.d(
                                TAG,
                                "${javaClass.superclass.name} execute() ${response.code()} response is for the same call again, not retrying [$call]"
                            )
                            lastErrorCall = ""
                            Error(response.errorBody()!!.string())
                        } else {
                            lastErrorCall = call.toString()
                            Logger.d(TAG, "${javaClass.superclass.name} RESPONSE : API_ERROR_INVALID_AUTH_TOKEN")
                            //Not Authorized
                            val result = refreshToken()
                            // Recursive retry; lastErrorCall now matches this call, so another 401
                            // ends in the branch above.
                            if (result) execute(call) else throw RefreshTokenException()
                        }
                    }
                    else -> {
                        Logger.d(TAG, "${javaClass.superclass.name} RESPONSE : ERROR")
                        Error("Server Error")
                    }
                }
            } catch (e: Exception) {
                // Logs and rethrows every exception, including RefreshTokenException and
                // cancellation.
                Log.e(TAG, "a horrible exception: ${e.localizedMessage}", e)
                throw e
            }
        }
    }

    private suspend fun refreshToken(): Boolean {
        requestMutex.lock()
        // Example: a refresh finishes at 10,000 ms. A coroutine that waited on the mutex checks at
        // 10,600 ms, sees a delta of 600 ≤ 1000, and reuses the result without a second request.
        if (latestRefreshTimeMs != 0L) {
            val currentTimeMillis = System.currentTimeMillis()
            Logger.v(TAG, "${javaClass.superclass.name} refreshToken() time delta ${(currentTimeMillis - latestRefreshTimeMs)}ms")

            if (currentTimeMillis - latestRefreshTimeMs <= 1000) {
                Logger.d(TAG, "${javaClass.superclass.name} refreshToken() Recent token refresh, returning previous refresh result: ${latestRefreshResult}")
                requestMutex.unlock()
                return latestRefreshResult
            }
        }

        Logger.d(TAG, "${javaClass.superclass.name} refreshToken() Requesting new auth token...")

        // Basic client credentials go on the interceptor, so the token request is authorised with
        // them rather than with the rejected access token.
        val authToken = Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        auth.setToken(authToken)

        // Falls back to an empty string when no refresh token is stored.
        val refreshToken = prefs.getString(REFRESH_TOKEN, "")

        val refreshTokenRequest = MNOAuthRequestData(GrantType.REFRESH_TOKEN.toString(), refreshToken = refreshToken)
        val response = try {
            loginAPIService.getAccessToken(refreshTokenRequest)
        } catch (e: Exception) {
            // Releases the mutex before rethrowing so that later refreshes are not blocked.
            requestMutex.unlock()
            throw e
        }
        // Recorded for both successful and failed responses, so both outcomes are reused within
        // the window.
        latestRefreshTimeMs = System.currentTimeMillis()
        if (response.isSuccessful) {
            response.body()?.let {
                // Capitalises the first letter, for example "bearer" to "Bearer", before it is
                // used in the header value.
                val tokenType = it.tokenType.replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(Locale.US) else char.toString()
                }
                auth.setToken("$tokenType ${it.accessToken}")

                // Both tokens are written in one editor, and apply() persists them asynchronously.
                prefs.edit().also { pref ->
                    pref.putString(TOKEN, it.accessToken)
                    pref.putString(REFRESH_TOKEN, it.refreshToken)
                }.apply()
                Logger.d(TAG, "${javaClass.superclass.name} RESPONSE : API_SUCCESS_REFRESH_TOKEN")
                latestRefreshResult = true
            }
        } else {
            Logger.d(TAG, "${javaClass.superclass.name} RESPONSE : API_ERROR_REFRESH_TOKEN")
            latestRefreshResult = false
        }
        requestMutex.unlock()
        return latestRefreshResult
    }

    private fun getApiError(response: Response<*>): ApiError? {
        return try {
            // Peeked, not consumed, so the 401 branch can still read the body into its Error.
            val jsonObj = response.errorBody()!!.source().peek().readUtf8()
            val adapter = moshi.adapter(ApiError::class.java)
            adapter.fromJson(jsonObj)
        } catch (e: Exception) {
            // Any failure, such as a null error body or malformed JSON, yields a non-null
            // fallback.
            ApiError.EMPTY_API_ERROR
        }
    }
}
