/*
 * Root Moshi model of the environment services JSON, nesting the auth, cws and test entries; any
 * missing entry becomes a default instance with empty strings.
 */
package com.lorvarix.connect.rapide.configuration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EnvironmentServicesConfig(
        @Json(name = "authService") val authService: AuthService = AuthService(),
        @Json(name = "comment") val comment: String = "",
        @Json(name = "cwsService") val cwsService: CwsService = CwsService(),
        @Json(name = "testService") val testService: TestService = TestService()
) {
    /**
     * Matches the generated data-class text except that comment is wrapped in single quotes.
     */
    override fun toString(): String {
        return "EnvironmentServicesConfig(authService=$authService, comment='$comment', cwsService=$cwsService, testService=$testService)"
    }
}
