/*
 * Carries an authentication flag, false unless given, and a nullable person id.
 */
package com.lorvarix.connect.rapide.login.model

data class AuthenticatedDTO(
        val authenticated: Boolean = false,
        val personId: String?
)
