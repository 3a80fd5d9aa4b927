/*
 * Bundles Asset items with a processing time string and a count that defaults to 0.
 */
package com.lorvarix.connect.rapide.vehicle.model

import com.lorvarix.connect.rapide.common.room.entity.Asset

data class TrackingResponseDTO(
    val processedDateTime : String,
    val totalCount: Int = 0,
    val items: List<Asset>
)
