/*
 * Declares the login data layer. It exposes the OAuth and person Retrofit services and a
 * network-state LiveData. It wraps Google login, token, user-settings and login calls in Results.
 * It also reads, saves and clears the local record of the logged-in user.
 */
package com.lorvarix.connect.rapide.login.repository

import androidx.lifecycle.LiveData
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.room.entity.LoggedUser
import com.lorvarix.connect.rapide.login.model.AuthorizationResponseDTO
import com.lorvarix.connect.rapide.login.model.LoginGoogleResponseDTO
import com.lorvarix.connect.rapide.login.model.LoginResponseDTO
import com.lorvarix.connect.rapide.login.model.MNOAuthRequestData
import com.lorvarix.connect.rapide.login.model.PersonSettingsDTO
import com.lorvarix.connect.rapide.login.network.LoginAPIService
import com.lorvarix.connect.rapide.login.network.PersonAPIService
import com.lorvarix.connect.rapide.util.NetworkState

/**
 * Login, the signed-in user's settings and the local record of who is logged in.
 */
interface LoginRepository {

    fun getLoginAPIService(): LoginAPIService

    fun getPersonAPIService(): PersonAPIService

    fun getNetworkState(): LiveData<NetworkState>

    suspend fun loginGoogle(query: Map<String, String>): Results<LoginGoogleResponseDTO>

    /**
     * Answers with the stored LoggedUser rows wrapped in Results rather than a flag, so the caller
     * decides from the list.
     */
    suspend fun isUserLoggedIn(): Results<List<LoggedUser>>

    suspend fun getAccessToken(mnoAuthRequestData: MNOAuthRequestData): Results<AuthorizationResponseDTO>

    suspend fun getUserSettings(): Results<PersonSettingsDTO>

    /**
     * Its LoginResponseDTO is the type saveUserCredentials takes, so a successful login's data can
     * be passed straight on to be stored.
     */
    suspend fun login(mnoAuthRequestData: MNOAuthRequestData): Results<LoginResponseDTO>

    suspend fun saveUserCredentials(loginResponseDTO: LoginResponseDTO)

    suspend fun logOut()
}
