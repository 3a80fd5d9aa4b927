/*
 * Mutable login result whose string fields start empty, expiry null, authenticated false and
 * unitSettings a new UnitSettings, so it can be built without arguments.
 */
package com.lorvarix.connect.rapide.login.model

data class LoginResponseDTO(
        var token: String? = "",

        var customerId: String? = "",

        var personId: String? = "",

        var refreshToken: String? = "",

        var name: String? = "",

        var email: String? = "",

        var authenticated: Boolean = false,

        var tokenExpiryTime: Long? = null,

        var tokenType: String? = "",

        var unitSettings: UnitSettings? = UnitSettings()
)
