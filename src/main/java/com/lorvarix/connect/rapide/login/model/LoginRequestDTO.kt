/*
 * Immutable pair of login and password, both required and non-null.
 */
package com.lorvarix.connect.rapide.login.model

data class LoginRequestDTO(val login: String, val password: String)
