/*
 * Receives map and journey updates: showing or removing an Asset, clearing the map, drawing a
 * journey for a nullable Asset, and adding journey details and segment lists.
 */
package com.lorvarix.connect.rapide.home.ui.interfaces

import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetail

interface  OnJourneyDetailsChangedListener {
    fun showAsset(asset: Asset)
    fun removeAsset()
    fun clearMap()
    fun drawJourneyOnMap(asset: Asset?)
    fun addJourneyDetails(journeyDetails: List<JourneyDetail>)
    fun addSegments(segments: List<VehicleDetail>)
}
