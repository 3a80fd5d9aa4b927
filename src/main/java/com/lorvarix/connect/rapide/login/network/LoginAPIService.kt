package com.lorvarix.connect.rapide.login.network

import com.lorvarix.connect.rapide.login.model.AuthorizationResponseDTO
import com.lorvarix.connect.rapide.login.model.LoginGoogleResponseDTO
import com.lorvarix.connect.rapide.login.model.MNOAuthRequestData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Retrofit service for the OAuth server (authService.oauthUrl).
 */
interface LoginAPIService {

    /**
     * Token request for the authorization_code and refresh_token grants; the client credentials
     * go in the Authorization header.
     */
    @POST("/oauth2/token")
    suspend fun getAccessToken(@Body mnoAuthRequestData: MNOAuthRequestData): Response<AuthorizationResponseDTO>

    /**
     * Exchanges a Google id token for a redirect URL that carries the authorization code.
     */
    @GET("/oauth2/google")
    suspend fun loginGoogle(@QueryMap query: Map<String, String>): Response<LoginGoogleResponseDTO>
}
