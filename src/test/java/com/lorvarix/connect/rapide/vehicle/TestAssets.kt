// Test helper: vehicles built the way the list sync stores them (moved state from the date).
package com.lorvarix.connect.rapide.vehicle

import com.lorvarix.connect.rapide.common.VehicleUtils
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.common.room.entity.InputEvents
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Now, or a day long past when [today] is false, in the server's UTC form. */
fun lastSeen(today: Boolean): String =
    if (!today) "2020-01-01T10:00:00"
    else SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

fun asset(
    id: String, group: String?, event: String, today: Boolean = true, energy: String = "DIESEL",
    name: String = id, registration: String = "R-$id", driver: String? = "Driver $id", inputKey: String? = null,
) = Asset(
    assetId = id, registration = registration, name = name, groupName = group, groupId = null, make = null,
    model = null, status = "active", assetType = "van", heading = 0.0, longitude = 4.8, latitude = 45.7,
    formattedAddress = null, driverName = driver, eventType = event, speed = 0.0, date = lastSeen(today),
    moved = null, inputEvents = inputKey?.let { listOf(InputEvents(eventKey = it)) }, energyType = energy,
).apply { moved = VehicleUtils.getVehicleMovedString(this) }
