/*
 * Tests BaseRepository.execute through a subclass that exposes it. Answers map to Success, Loading
 * or Error, and a 401 status in an error body triggers a refresh_token request through the Koin
 * LoginAPIService, after which the call is retried. The OAuth server is an OkHttp interceptor that
 * records each request and answers with a fixed token body. setUp registers that service and
 * stores refresh token "r1" in the encrypted prefs for the refresh to send.
 */
package com.lorvarix.connect.rapide.common.repository

import android.content.SharedPreferences
import com.lorvarix.connect.rapide.common.interceptor.AuthInterceptor
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.login.network.LoginAPIService
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** BaseRepository.execute's answers and token refresh (J8's rules), with the app's Koin modules as the app starts them. */
@RunWith(RobolectricTestRunner::class)
class BaseRepositoryTest {

    /**
     * header exposes the current Authorization value so a call can behave differently once the
     * refresh has happened, and run blocks on execute.
     */
    private class Repository : BaseRepository() {
        val header: String get() = auth.token
        fun run(call: suspend () -> Response<String>) = runBlocking { execute(call) }
    }

    /** What the OAuth server got: each token request's Authorization header and JSON body. */
    private val tokenRequests = mutableListOf<Pair<String?, String>>()
    private val session get() = GlobalContext.get().get<SharedPreferences>(named("Encrypted"))

    @Before
    fun setUp() {
        // The OAuth server: the app's Retrofit service and Authorization header over a client that answers here.
        val koin = GlobalContext.get()
        // The app's AuthInterceptor runs first, so its Authorization header is on the request the
        // recorder sees. The recorder never proceeds, which ends the chain here.
        val client = OkHttpClient.Builder().addInterceptor(koin.get<AuthInterceptor>()).addInterceptor { chain ->
            val request = chain.request()
            // Stores the header and the body text. Token requests are POSTs, so the body is
            // present.
            tokenRequests += request.header("Authorization") to Buffer().also { request.body!!.writeTo(it) }.readUtf8()
            // A fixed answer of access token "fresh" and refresh token "r2" for every token
            // request.
            val body = "{\"access_token\":\"fresh\",\"expires_in\":3600,\"refresh_token\":\"r2\",\"success\":true,\"token_type\":\"bearer\"}"
            okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1).message("")
                .code(200).body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        // The host is never resolved, because the interceptor answers before any connection.
        val oauth = Retrofit.Builder().baseUrl("http://oauth.invalid/").client(client)
            .addConverterFactory(MoshiConverterFactory.create(koin.get())).build()
        // Registered in Koin so the repository's token refresh is built on this client.
        loadKoinModules(module { single { oauth.create(LoginAPIService::class.java) } })
        session.edit().putString("refreshToken", "r1").commit()
    }

    /**
     * By default the body carries status 401, which is what execute reads to decide on a refresh.
     */
    private fun failure(code: Int, body: String = "{\"status\":\"401\"}") = Response.error<String>(code, body.toResponseBody())

    @Test
    fun answersWithoutA401StatusAreSuccessLoadingOrServerError() {
        val repository = Repository()
        assertEquals(Success("vehicles"), repository.run { Response.success("vehicles") })
        // A successful answer with a null body maps to Loading, not Success.
        assertEquals(Loading, repository.run { Response.success<String>(null) })
        assertEquals(Error("Server Error"), repository.run { failure(500, "{\"status\":\"500\"}") })
        // The status is read from the body: a 401 code without one is a server error too.
        assertEquals(Error("Server Error"), repository.run { failure(401, "token expired") })
        // None of these answers caused a token request.
        assertTrue(tokenRequests.isEmpty())
    }

    @Test
    fun a401StatusRefreshesTheTokenAndRetriesTheCallWithIt() {
        val repository = Repository()
        // The call fails with 401 until the header is "Bearer fresh", so success proves the retry
        // used the refreshed token.
        val result = repository.run {
            if (repository.header == "Bearer fresh") Response.success("vehicles") else failure(401)
        }
        assertEquals(Success("vehicles"), result)
        // The single refresh sends Basic client credentials and grant_type refresh_token with the
        // stored "r1".
        assertEquals(Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET") to "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"r1\"}",
            tokenRequests.single())
        // Both new tokens are saved back to the encrypted prefs.
        assertEquals("fresh" to "r2", session.getString("token", null) to session.getString("refreshToken", null))
    }

    @Test
    fun aCallRefusedAgainAfterTheRefreshIsAnError() {
        // The Error carries the refusal's body.
        assertEquals(Error("{\"status\":\"401\"}"), Repository().run { failure(401) })
        // Exactly one refresh: a second 401 after the retry does not trigger another.
        assertEquals(1, tokenRequests.size)
    }
}
