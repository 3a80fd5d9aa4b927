package com.lorvarix.connect.rapide.login.model

/**
 * OAuth 2.0 grant types; toString() is the grant_type value sent.
 */
enum class GrantType(private val value: String) {
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH_TOKEN("refresh_token");

    override fun toString(): String = value
}
