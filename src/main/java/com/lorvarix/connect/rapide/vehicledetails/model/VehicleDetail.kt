package com.lorvarix.connect.rapide.vehicledetails.model

/**
 * Data Transfer Object for vehicle details.
 */
data class VehicleDetail(
    val averageSpeedKph: Double = 0.0, // Average speed in kilometers per hour
    val distanceKm: Double = 0.0,      // Distance covered in kilometers
    val driverId: String = "",         // Identifier for the driver
    val driverName: String = "",       // Name of the driver
    val endAddress: String? = "",      // End address of the segment
    val endCoordinate: EndCoordinate = EndCoordinate(), // End coordinates of the segment
    val endDate: String = "",          // End date of the segment
    val endOdometer: Double = 0.0,     // Odometer reading at the end of the segment
    val idlingFidelity: Double = 0.0,  // Idling fidelity metric
    val maximumSpeedKph: Double = 0.0, // Maximum speed in kilometers per hour
    val startAddress: String? = "",    // Start address of the segment
    val startCoordinate: StartCoordinate = StartCoordinate(), // Start coordinates of the segment
    val startDate: String = "",        // Start date of the segment
    val startOdometer: Double = 0.0,   // Odometer reading at the start of the segment
    val totalTimeDrivenSeconds: Int = 0, // Total time driven in seconds
    val totalTimeIdledSeconds: Int = 0,  // Total time idled in seconds
    val totalTimeStoppedSeconds: Int = 0, // Total time stopped in seconds
    val vehicleGroupName: String = "", // Name of the vehicle group
    val vehicleId: String = "",        // Identifier for the vehicle
    val vehicleName: String = "",      // Name of the vehicle
    val vehicleRegistration: String = "", // Registration number of the vehicle
    val startLocationName: String = "", // Start location name
    val endLocationName: String = "",   // End location name
    @Transient var segmentTag: Int = -1
)
