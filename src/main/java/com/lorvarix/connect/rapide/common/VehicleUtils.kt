/*
 * Labels an asset "moved" when its date string, read as UTC, is at or after the instant from
 * getCurrentDateMidnight, and filters a list down to those assets.
 */
package com.lorvarix.connect.rapide.common

import com.lorvarix.connect.rapide.common.room.entity.Asset

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object VehicleUtils {
    /**
     * A null date leaves "not moved"; a date that does not fit DEFAULT_DATE_TIME_PATTERN_NO_MILLIS
     * makes parse throw ParseException.
     */
    fun getVehicleMovedString(
        vehicle: Asset,
    ): String {
        var vehicleMovedState = "not moved"

        val dateFormat = SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN_NO_MILLIS, Locale.UK)
        val todayAtMidnight: Date = getCurrentDateMidnight()

        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        val lastUpdated = vehicle.date

        lastUpdated?.let {
            val vehicleDate = dateFormat.parse(it)

            if (vehicleDate != null && !vehicleDate.before(todayAtMidnight))
                vehicleMovedState = "moved"
        }

        return vehicleMovedState
    }

    /**
     * Keeps input order and returns a new list.
     */
    fun getVehicleAssetsMovedState(
        assets: List<Asset>,
    ): List<Asset> {
        val vehicleSet: MutableList<Asset> = mutableListOf()

        assets.forEach {
            if (getVehicleMovedString(it) == "moved")
                vehicleSet.add(it)
        }

        return vehicleSet
    }
}
