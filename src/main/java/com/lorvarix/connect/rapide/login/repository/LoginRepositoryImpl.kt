/*
 * Handles sign-in, session checks and sign-out, turning network and Room database outcomes into
 * Success or Error results. Most of the work is moved onto the IO dispatcher inherited from
 * BaseRepository, either through withContext or through the inherited execute helper. login chains
 * two requests: it gets a token, stores it in auth.token, then fetches the person's settings and
 * saves them locally. logOut undoes that local state by removing the logged user and wiping the
 * person and asset tables.
 */
package com.lorvarix.connect.rapide.login.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.repository.BaseRepository
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.LoggedUser
import com.lorvarix.connect.rapide.common.room.entity.Person
import com.lorvarix.connect.rapide.login.model.AuthorizationResponseDTO
import com.lorvarix.connect.rapide.login.model.LoginResponseDTO
import com.lorvarix.connect.rapide.login.model.MNOAuthRequestData
import com.lorvarix.connect.rapide.login.model.PersonSettingsDTO
import com.lorvarix.connect.rapide.login.network.LoginAPIService
import com.lorvarix.connect.rapide.login.network.PersonAPIService
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.util.NetworkState
import kotlinx.coroutines.withContext

class LoginRepositoryImpl(
    private val loginAPIService: LoginAPIService,
    private val personAPIService: PersonAPIService,
    private val roomDatabase: AppDatabase
) : BaseRepository(), LoginRepository {

    /**
     * Exposed by getNetworkState only as read-only LiveData, so callers cannot post values to it.
     */
    private val networkLiveData = MutableLiveData<NetworkState>()

    override fun getLoginAPIService() = loginAPIService

    override fun getPersonAPIService() = personAPIService

    override fun getNetworkState(): LiveData<NetworkState> = networkLiveData

    override suspend fun loginGoogle(query: Map<String, String>) = withContext(dispatcherProvider.io()){
        val response = loginAPIService.loginGoogle(query)

        if (response.isSuccessful) {
            // A successful response with a body returns Success straight out of withContext; a
            // successful response with a null body falls through to Error, using the error body
            // text or an empty string.
            response.body()?.let { return@withContext Success(it) } ?: Error(response.errorBody()?.source()?.readUtf8() ?: "")
        } else {
            // For a failed response, the error body, read as UTF-8, becomes the Error message.
            Error(response.errorBody()?.source()?.readUtf8()!!)
        }
    }

    override suspend fun isUserLoggedIn() = withContext(dispatcherProvider.io()){
        try {
            var userList = roomDatabase.loggedUserDao().get()
            // An empty table counts as not logged in, so a Success here always holds at least one
            // LoggedUser.
            if (userList.isNotEmpty()) {
                return@withContext Success(userList)
            } else {
                return@withContext  Error("Error in Retrieving information from database")
            }
        } catch (e: Exception) {
            // The message comes from the exception's cause rather than the exception itself, and
            // is empty when there is no cause.
            return@withContext Error(e.cause?.message ?: "")
        }
    }

    override suspend fun getAccessToken(mnoAuthRequestData: MNOAuthRequestData) = withContext(dispatcherProvider.io()){
        val response = loginAPIService.getAccessToken(mnoAuthRequestData)

        if (response.isSuccessful) {
            response.body()?.let { return@withContext Success(it) } ?: Error(response.errorBody()?.source()?.readUtf8() ?: "")
        } else {
            Error(response.errorBody()?.source()?.readUtf8()!!)
        }
    }

    override suspend fun getUserSettings(): Results<PersonSettingsDTO> {
        // Success passes through unchanged and Error is rebuilt with the same message; any other
        // result becomes the generic "API Error".
        return when (val results = execute { personAPIService.getUser() }) {
            is Success -> results
            is Error -> Error(results.error)
            is Loading -> Loading
            else -> Error("API Error")
        }
    }

    override suspend fun login(mnoAuthRequestData: MNOAuthRequestData): Results<LoginResponseDTO> {
        var tokenResponse: AuthorizationResponseDTO

        var loginResponse = LoginResponseDTO()

        // Any result other than Success ends the login here, before the person request is made.
        when (val results = execute { loginAPIService.getAccessToken(mnoAuthRequestData) }) {
            is Success -> tokenResponse = results.data
            is Error -> return Error(results.error)
            else -> return Error("Oops There was an Error")
        }

        loginResponse.token = tokenResponse.accessToken
        loginResponse.refreshToken = tokenResponse.refreshToken
        loginResponse.tokenExpiryTime = tokenResponse.expiresIn.toLong()
        loginResponse.authenticated = tokenResponse.success
        // capitalize() upper-cases only the first letter, so a type of "bearer" is stored as
        // "Bearer".
        loginResponse.tokenType = tokenResponse.tokenType.capitalize()

        // Set before the person request below runs, in the form type, space, token, for example
        // "Bearer abc123".
        auth.token = "${tokenResponse.tokenType.capitalize()} ${tokenResponse.accessToken}"

        // A failed person request is ignored: login still returns Success with the token fields,
        // but the person is not saved and no Mixpanel properties are set.
        when (val results = execute { personAPIService.getUser() }) {
            is Success -> {
                loginResponse.customerId = results.data.customerId
                loginResponse.personId = results.data.personId
                loginResponse.name = results.data.name
                loginResponse.email = results.data.emailAddress
                loginResponse.unitSettings = results.data.unitSettings

                // Save person to local database
                saveUserCredentials(loginResponse)

                val data: PersonSettingsDTO = results.data
                Mixpanel.setUserProperties(data.personId, data.customerId, data.customerName)
            }
        }

        return Success(loginResponse)
    }

    override suspend fun saveUserCredentials(loginResponseDTO: LoginResponseDTO) {
        return withContext(dispatcherProvider.io()){
            // Null person or customer IDs are stored as empty strings; the person row is written
            // before the LoggedUser row.
            roomDatabase.personDao().insertAll(
                Person(
                    loginResponseDTO.personId ?: "",
                    loginResponseDTO.customerId ?: "",
                    loginResponseDTO.token,
                    loginResponseDTO.name,
                    loginResponseDTO.email
                )
            )
            roomDatabase.loggedUserDao().insertAll(LoggedUser(loginResponseDTO.personId!!))

        }
    }

    override suspend fun logOut() {
        withContext(dispatcherProvider.io()){
            val loggedUser =
                if (roomDatabase.loggedUserDao().get().size > 0)
                    // Only the first logged user is used; the DAO is queried twice, once for the
                    // size check and once for the row.
                    roomDatabase.loggedUserDao().get()[0]
                else
                    null
            // Tables are wiped only when a logged user exists, but Mixpanel properties and
            // generated codes are cleared in every case.
            loggedUser?.let {
                roomDatabase.loggedUserDao().delete(it)
                roomDatabase.personDao().nukeTable()
                roomDatabase.assetDao().nukeTable()
            }
            Mixpanel.clearUserProperties()
            LoginViewModel.clearGeneratedCodes()
        }
    }
}
