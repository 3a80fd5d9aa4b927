/*
 * Room entity for the person table, keyed by personId, with a required customerId and nullable
 * token, name and email address.
 */
package com.lorvarix.connect.rapide.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "person")
data class Person(
        @PrimaryKey val personId: String,

        val customerId: String,

        val token: String?,
        val name: String?,
        val emailAddress: String?
)
