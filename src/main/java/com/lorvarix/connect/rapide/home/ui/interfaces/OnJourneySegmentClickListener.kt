/*
 * Callback that passes on selected VehicleDetail segments; the position flag is false when
 * omitted.
 */
package com.lorvarix.connect.rapide.home.ui.interfaces

import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetail

interface OnJourneySegmentClickListener {
    fun addSelectedSegments(segmentList: MutableList<VehicleDetail>, shouldShowCurrentAssetPosition: Boolean = false)
}
