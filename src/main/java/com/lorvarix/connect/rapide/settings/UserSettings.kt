package com.lorvarix.connect.rapide.settings

import com.lorvarix.connect.rapide.login.model.UnitSettings

/**
 * class-object to store settings / configuration of the logged in user
 */
class UserSettings {
    /**
     * the authenticated user's customer id
     */
    var customerId: String = ""

    /**
     * properties holding the user's Unit configuration
     */
    var unitSettings: UnitSettings = UnitSettings()

    /**
     * user's distance unit (kilometers, miles, etc)
     */
    val distanceUnit: String get() = unitSettings.distance

    /**
     * user's speed unit (kph, mph, etc)
     */
    val speedUnit: String get() = unitSettings.speed

    /**
     * user's fuel unit (L, GAL, etc)
     */
    val fuelUnit: String get() = unitSettings.fuel

}
