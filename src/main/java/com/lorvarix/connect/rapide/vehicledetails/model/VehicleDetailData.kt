/*
 * Holds a Moshi-parsed page of vehicle details from JSON "items", with counts; missing fields
 * default to empty or zero.
 */
package com.lorvarix.connect.rapide.vehicledetails.model

import com.squareup.moshi.Json

data class VehicleDetailData(

    @Json(name = "items")
    val vehicleDetails: List<VehicleDetail> = listOf(),
    val processedDateTime: String = "",
    val totalCount: Int = 0,
    val totalPages: Int = 0,
    var startDate: String = "",
    var endDate: String = "",
)
