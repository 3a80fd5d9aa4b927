/*
 * Moshi model of the authentication settings: client id, login and OAuth URLs and a comment, each
 * empty when missing from the JSON.
 */
package com.lorvarix.connect.rapide.configuration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthService(
        @Json(name = "clientId") val clientId: String = "",
        @Json(name = "comment") val comment: String = "",
        @Json(name = "loginUrl") val loginUrl: String = "",
        @Json(name = "oauthUrl") val oauthUrl: String = ""
)
