/*
 * Mutable Google login reply read from capitalised JSON keys; each field defaults to null or zero,
 * so it can be built without arguments.
 */
package com.lorvarix.connect.rapide.login.model

import com.squareup.moshi.Json

class LoginGoogleResponseDTO(
        @Json(name = "OAuthRedirectUrl")
        var oAuthRedirectUrl: String? = null,
        @Json(name = "ReturnCode")
        var returnCode: Int = 0,
        @Json(name = "ErrorCode")
        var errorCode: String? = null
)
