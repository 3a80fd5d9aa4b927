/*
 * Callback for a clicked Asset; updateMap is true when omitted.
 */
package com.lorvarix.connect.rapide.home.ui.interfaces

import com.lorvarix.connect.rapide.common.room.entity.Asset

interface OnVehicleClickListener {
    fun vehicleClicked(asset: Asset, updateMap: Boolean = true)
}
