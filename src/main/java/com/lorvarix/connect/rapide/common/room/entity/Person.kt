package com.lorvarix.connect.rapide.common.room.entity

/**
 * Only personId and customerId are required; token, name and emailAddress may be null.
 */
data class Person(
        val personId: String,

        val customerId: String,

        val token: String?,
        val name: String?,
        val emailAddress: String?
)
