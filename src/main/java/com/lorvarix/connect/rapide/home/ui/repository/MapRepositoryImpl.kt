/*
 * Implements those operations against the Room database, running each on the IO dispatcher from
 * the provider. The logged-user table is read first, and its first row decides both which person
 * is loaded and whether logout deletes local data.
 */
package com.lorvarix.connect.rapide.home.ui.repository

import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Person
import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import kotlinx.coroutines.withContext

class MapRepositoryImpl(
    private val roomDatabase: AppDatabase,
    private val dispatcherProvider: CoroutineDispatcherProvider) : MapRepository {

    /**
     * Local rows are removed only when a logged user exists, but analytics user properties and
     * generated login codes are cleared in every case.
     */
    override suspend fun logOut() {
        withContext(dispatcherProvider.io()) {
            if (roomDatabase.loggedUserDao().get().isNotEmpty()) {
                val loggedUser = roomDatabase.loggedUserDao().get()[0]
                roomDatabase.loggedUserDao().delete(loggedUser)
                roomDatabase.personDao().nukeTable()
                roomDatabase.assetDao().nukeTable()
            }
            Mixpanel.clearUserProperties()
            LoginViewModel.clearGeneratedCodes()
        }
    }

    override suspend fun getUser(): Results<Person> {
      return  withContext(dispatcherProvider.io()) {
          // Only the first logged-user row is used, and its personId selects the person returned
          // in Success.
          if (roomDatabase.loggedUserDao().get().isNotEmpty()) {
              val personId = roomDatabase.loggedUserDao().get()[0].personId
              Success(roomDatabase.personDao().getById(personId))
          }else{
              Error("No Logged User")
          }
        }

    }

}
