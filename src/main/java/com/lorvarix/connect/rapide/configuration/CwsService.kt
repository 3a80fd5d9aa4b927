/*
 * Moshi model of a service entry with a URL and a comment, both empty when missing.
 */
package com.lorvarix.connect.rapide.configuration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CwsService(
        @Json(name = "comment") val comment: String = "",
        @Json(name = "url") val url: String = ""
)
