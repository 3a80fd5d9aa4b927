package com.lorvarix.connect.rapide.login.network

import com.lorvarix.connect.rapide.login.model.PersonSettingsDTO
import retrofit2.Response
import retrofit2.http.GET

/**
 * Retrofit service for the signed-in user's settings.
 */
interface PersonAPIService {

    @GET("/connect-webservices/services/public/v1/user")
    suspend fun getUser(): Response<PersonSettingsDTO>
}
