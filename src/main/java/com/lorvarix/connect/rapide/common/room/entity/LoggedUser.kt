/*
 * Room row in logged_user whose only column is personId.
 */
package com.lorvarix.connect.rapide.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "logged_user")
class LoggedUser(
    @PrimaryKey val personId: String
)
