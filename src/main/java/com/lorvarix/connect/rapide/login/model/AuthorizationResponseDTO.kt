package com.lorvarix.connect.rapide.login.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Auth code Model
 */
@JsonClass(generateAdapter = true)
data class AuthorizationResponseDTO(
        @Json(name = "access_token")
        val accessToken: String = "",
        @Json(name = "expires_in")
        val expiresIn: Int = 0,
        @Json(name = "refresh_token")
        val refreshToken: String = "",
        @Json(name = "success")
        val success: Boolean = false,
        @Json(name = "token_type")
        val tokenType: String = ""
)
