/*
 * Gson-mapped page of vehicle detail results: page and item totals, the page's items, and a
 * processed timestamp kept as text.
 */
package com.lorvarix.connect.rapide.vehicle.model.detail

import com.google.gson.annotations.SerializedName

data class VehicleDetailDTO(
    @SerializedName("totalPages")
    val totalPages: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("items")
    val items: List<ItemsDTO>,
    @SerializedName("processedDateTime")
    val processedDateTime: String
)
