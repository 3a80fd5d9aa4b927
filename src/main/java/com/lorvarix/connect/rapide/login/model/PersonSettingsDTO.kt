/*
 * Bundles a person's and customer's identifying strings with a never-null UnitSettings, which
 * defaults to all-empty values.
 */
package com.lorvarix.connect.rapide.login.model

data class PersonSettingsDTO(
    val customerId: String? = "",
    val personId: String? = "",
    val name: String? = "",
    val emailAddress: String? = "",

    val unitSettings: UnitSettings = UnitSettings(),

    val customerName: String? = ""
)
