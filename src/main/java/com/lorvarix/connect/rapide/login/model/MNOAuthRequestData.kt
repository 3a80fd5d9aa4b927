/*
 * Holds the parameters of an OAuth token request, which Moshi reads and writes under the
 * snake_case names given in each @Json annotation.
 */
package com.lorvarix.connect.rapide.login.model

import com.squareup.moshi.Json

data class MNOAuthRequestData(
    @Json(name = "grant_type")
    var grantType: String? = null,
    @Json(name = "redirect_uri")
    var redirectURI: String? = null,
    @Json(name = "code_verifier")
    var codeVerifier: String? = null,
    @Json(name = "code")
    var accessCode: String? = null,
    @Json(name = "refresh_token")
    var refreshToken: String? = null
)
