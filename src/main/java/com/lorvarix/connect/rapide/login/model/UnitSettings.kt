/*
 * Holds the unit chosen for each measured quantity as a string, mapped by Moshi to upper-case JSON
 * keys.
 */
package com.lorvarix.connect.rapide.login.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter leaves any key missing from the JSON at its empty-string default.
 */
@JsonClass(generateAdapter = true)
data class UnitSettings(
    @Json(name = "CO2_DISTANCE_RATIO")
    val cO2DistanceRatio: String = "",
    @Json(name = "DISTANCE")
    val distance: String = "",
    @Json(name = "FUEL")
    val fuel: String = "",
    @Json(name = "FUEL_CONSUMPTION")
    val fuelConsumption: String = "",
    @Json(name = "SPEED")
    val speed: String = ""
)
