/*
 * Room access to the logged_user table: insertAll replaces any row with the same personId, get
 * returns every row, and delete removes the row matching the given entity's key.
 */
package com.lorvarix.connect.rapide.common.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.lorvarix.connect.rapide.common.room.entity.LoggedUser

@Dao
interface LoggedUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg loggedUser: LoggedUser)

    @androidx.room.Query("SELECT * FROM logged_user")
    fun get(): List<LoggedUser>

    @Delete
    suspend fun delete(loggedUser: LoggedUser)
}
