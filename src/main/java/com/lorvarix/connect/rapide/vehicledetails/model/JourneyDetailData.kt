/*
 * One page of journey events, read from JSON key items; only startDate and endDate are mutable.
 */
package com.lorvarix.connect.rapide.vehicledetails.model

import com.squareup.moshi.Json

data class JourneyDetailData(
    @Json(name = "items") val journeyDetails: List<JourneyDetail> = emptyList(),
    val totalCount: Int = 0,
    val totalPages: Int = 0,
    var startDate: String = "",
    var endDate: String = ""

)
