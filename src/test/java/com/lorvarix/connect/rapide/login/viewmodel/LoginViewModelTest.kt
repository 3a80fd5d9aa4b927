/*
 * Builds a LoginViewModel over a real LoginRepositoryImpl whose Retrofit services send every call
 * to an OkHttp interceptor that answers in-process. Requests to /oauth2/token are recorded in
 * tokenRequests and answered with a token JSON. Every other path gets the user JSON, or a status
 * body when userCode is not 200. Each test feeds a redirect URI to processResultForAccessToken, or
 * calls checkUserLoggedIn, and then waits with AppHost.settle until authState holds the expected
 * result. Because the view model's dependencies come from Koin's GlobalContext, Koin must already
 * be started when viewModel() is called.
 */
package com.lorvarix.connect.rapide.login.viewmodel

import android.util.Base64
import com.lorvarix.connect.rapide.common.interceptor.AuthInterceptor
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.LoggedUser
import com.lorvarix.connect.rapide.login.network.LoginAPIService
import com.lorvarix.connect.rapide.login.network.PersonAPIService
import com.lorvarix.connect.rapide.login.repository.LoginRepositoryImpl
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import standin.host.AppHost

/** LoginViewModel.processResultForAccessToken: which redirects log in, and the authorization_code grant they send. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

    /** The JSON bodies of the token requests the OAuth server got. */
    private val tokenRequests = mutableListOf<String>()

    /**
     * tokenSuccess becomes the "success" field of the token answer. userCode is the status of
     * every non-token request, and user is the body returned when that status is 200.
     */
    private fun viewModel(tokenSuccess: Boolean = true, userCode: Int = 200,
                          user: String = "{\"customerId\":\"C-1\",\"personId\":\"P-1\",\"name\":\"Ann\",\"unitSettings\":{\"SPEED\":\"KMH\"}}"): LoginViewModel {
        // GlobalContext.get() throws if Koin is not started. Koin also supplies the
        // AuthInterceptor, Moshi and the preferences passed below.
        val koin = GlobalContext.get()
        // The OAuth and CWS servers: the app's Retrofit services over a client that answers here.
        val client = OkHttpClient.Builder().addInterceptor(koin.get<AuthInterceptor>()).addInterceptor { chain ->
            val request = chain.request()
            // Only the request path tells a token exchange apart from a user or settings request.
            val token = request.url.encodedPath == "/oauth2/token"
            // Token requests always get 200, so userCode only affects the other requests.
            val code = if (token) 200 else userCode
            val body = if (token) {
                // The request body is copied into a Buffer so the grant's JSON can be checked
                // later. Token requests must have a body, or the !! throws.
                tokenRequests += Buffer().also { request.body!!.writeTo(it) }.readUtf8()
                "{\"access_token\":\"a1\",\"expires_in\":3600,\"refresh_token\":\"r1\",\"success\":$tokenSuccess,\"token_type\":\"bearer\"}"
            } else if (code == 200) user else "{\"status\":\"$code\"}"
            // The response is built here without calling chain.proceed, so nothing leaves the
            // process. The AuthInterceptor, added first, still runs before this interceptor.
            okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        // Both services share this base URL, and the interceptor answers before any host lookup is
        // made.
        val retrofit = Retrofit.Builder().baseUrl("http://oauth.invalid/").client(client)
            .addConverterFactory(MoshiConverterFactory.create(koin.get())).build()
        val repository = LoginRepositoryImpl(retrofit.create(LoginAPIService::class.java), retrofit.create(PersonAPIService::class.java), koin.get())
        return LoginViewModel(repository, koin.get(named("Encrypted")), koin.get(), koin.get(), koin.get(), koin.get())
    }

    @Test
    fun onlyARedirectWithTheStateSentAndACodeExchangesTheCodeWithPkce() {
        // Clears the generated codes before the view model is built, so that state and
        // codeChallenge are taken fresh for this test.
        LoginViewModel.clearGeneratedCodes()
        val viewModel = viewModel()
        val host = AppHost()
        val redirect = "com.lorvarix.connectrapide:/oauth2redirect"

        // A redirect with a foreign state, and then one with the right state but no code, must
        // start no token request and leave authState null.
        viewModel.processResultForAccessToken("$redirect?state=another&code=c1")
        viewModel.processResultForAccessToken("$redirect?state=${viewModel.state}")
        // Waits 500 ms so that any wrongly started exchange would have time to reach the
        // interceptor.
        host.settle(500)
        assertTrue(tokenRequests.isEmpty())
        assertNull(viewModel.authState.value)

        // Only the right state together with a code leads to one exchange and a Success.
        viewModel.processResultForAccessToken("$redirect?state=${viewModel.state}&code=c1")
        assertTrue(host.settle(30_000) { viewModel.authState.value is Success })
        // single() fails if more than one token request was made.
        val grant = JSONObject(tokenRequests.single())
        assertEquals(listOf("authorization_code", "c1", redirect),
            listOf(grant.getString("grant_type"), grant.getString("code"), grant.getString("redirect_uri")))
        // PKCE S256: the code challenge is the SHA-256 of the verifier, encoded as URL-safe base64
        // with no padding and no line wrap.
        val challenge = MessageDigest.getInstance("SHA-256").digest(grant.getString("code_verifier").toByteArray())
        assertEquals(LoginViewModel.codeChallenge, Base64.encodeToString(challenge, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
    }

    /** A token answer that is not authenticated (here with a user that has no customer id) is a failed login: its token is not saved. */
    @Test
    fun anUnauthenticatedAnswerIsAnError() {
        // The token answer reports success false, and the user has no customerId.
        LoginViewModel.clearGeneratedCodes()
        val viewModel = viewModel(tokenSuccess = false, user = "{\"personId\":\"P-1\",\"name\":\"Ann\"}")
        viewModel.processResultForAccessToken("com.lorvarix.connectrapide:/oauth2redirect?state=${viewModel.state}&code=c1")
        assertTrue(AppHost().settle(30_000) { viewModel.authState.value is Error })
        // A failed login must leave no token in the encrypted preferences.
        assertNull(GlobalContext.get().get<android.content.SharedPreferences>(named("Encrypted")).getString("token", null))
    }

    /** A stored user online whose settings request fails ends the check with an Error, not an endless Loading. */
    @Test
    fun aFailedSettingsRequestEndsTheStoredLoginCheck() {
        // A stored LoggedUser makes the check go on to the settings request, which fails here with
        // status 500.
        runBlocking(Dispatchers.IO) { GlobalContext.get().get<AppDatabase>().loggedUserDao().insertAll(LoggedUser("P-1")) }
        val viewModel = viewModel(userCode = 500)
        viewModel.checkUserLoggedIn(true)
        assertTrue(AppHost().settle(30_000) { viewModel.authState.value is Error })
    }
}
