/*
 * Data operations for the map screen: ending the login session and loading the logged-in person.
 */
package com.lorvarix.connect.rapide.home.ui.repository

import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.room.entity.Person

interface MapRepository {

    suspend fun logOut()

    suspend fun getUser(): Results<Person>
}
