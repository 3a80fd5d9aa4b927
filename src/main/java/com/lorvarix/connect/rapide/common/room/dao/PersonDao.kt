/*
 * Room access to the person table: inserting replaces rows that share a personId, getById reads
 * one row, and rows are deleted singly or all at once.
 */
package com.lorvarix.connect.rapide.common.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.lorvarix.connect.rapide.common.room.entity.Person

@Dao
interface PersonDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg person: Person)

    @androidx.room.Query("SELECT * FROM person WHERE personId = :personId LIMIT 1")
    fun getById(personId: String): Person

    /**
     * Deletes every person row and returns how many rows were removed.
     */
    @androidx.room.Query("DELETE FROM person")
    fun nukeTable(): Int

    @Delete
    suspend fun delete(person: Person)
}
