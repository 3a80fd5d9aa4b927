/*
 * Callback that passes a clicked group's name together with its Asset list.
 */
package com.lorvarix.connect.rapide.home.ui.interfaces

import com.lorvarix.connect.rapide.common.room.entity.Asset

interface OnVehicleGroupClickListener {
    fun onVehicleGroupClicked(groupName: String, listOfAssets: List<Asset>)
}
