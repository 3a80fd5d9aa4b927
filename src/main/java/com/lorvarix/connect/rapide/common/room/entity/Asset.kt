/*
 * Holds one tracked asset's latest position, status and electric-vehicle readings as a Room row in
 * table AssetModel, a Moshi-mapped JSON object and a Parcelable. Several properties use a
 * different column name: eventType is stored in "search", moved in "drivingDirection" and
 * energyType in "vehicleTypeId". The text helpers build display strings from privacy,
 * locationName, formattedAddress and driverName. Parceling is written by hand, so writeToParcel
 * and Creator.createFromParcel must visit the same fields in the same order, with a 0/1 int
 * presence flag before each nullable number or Boolean and before the input-event list.
 */
package com.lorvarix.connect.rapide.common.room.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.lorvarix.connect.rapide.R
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

@Entity(tableName = "AssetModel")
data class Asset constructor (
  @Json(name = "assetId")
  @PrimaryKey
  val assetId: String,

  @Json(name = "assetRegistration")
  val registration: String?,

  @Json(name = "assetName")
  val name: String?,

  @Json(name = "assetGroupName")
  val groupName: String?,

  @Json(name = "assetGroupId")
  val groupId: String?,

  val make: String?,
  val model: String?,
  val status: String?,

  @Json(name = "assetType")
  val assetType: String?,

  val heading: Double?,

  @Json(name = "longitude")
  val longitude: Double?,

  @Json(name = "latitude")
  val latitude: Double?,

  val formattedAddress: String?,

  val driverName: String?,

  @ColumnInfo(name = "search")
  val eventType: String?,

  val speed: Double?,

  val date: String?,

  val privacy: Boolean = false,

  @ColumnInfo(name = "drivingDirection")
  var moved: String?,

  @Json(name = "inputEvents")
  var inputEvents: List<InputEvents>? = null,

  @ColumnInfo(name = "vehicleTypeId")
  val energyType: String? = "",
  val electricRangeKm: Double? = null,
  val electricRangeKmEstimated: Boolean? = null,
  val electricBatteryLevelPercent: Double? = null,
  val electricBatteryLevelPercentEstimated: Boolean? = null,
  val electricCharging: Boolean? = null,
  val electricChargingTimeRemainingMinutes: Double? = null,
  val locationName: String? = null,
) : Parcelable {

  // The device column that the DAO's queries select on; every tracked vehicle carries a Smarteye.
  var deviceType: String = "Smarteye"

  // Builds an asset without input events, starting from an empty list
  @Ignore constructor(
    assetId: String,
    registration: String?,
    name: String?,
    groupName: String?,
    groupId: String?,
    make: String?,
    model: String?,
    status: String?,
    assetType: String?,
    heading: Double?,
    longitude: Double?,
    latitude: Double?,
    formattedAddress: String?,
    driverName: String?,
    eventType: String?,
    speed: Double?,
    date: String?,
    privacy: Boolean = false,
    moved: String?,
    energyType: String? = "",
    electricRangeKm: Double? = null,
    electricRangeKmEstimated: Boolean? = null,
    electricBatteryLevelPercent: Double? = null,
    electricBatteryLevelPercentEstimated: Boolean? = null,
    electricCharging: Boolean? = null,
    electricChargingTimeRemainingMinutes: Double? = null,
    locationName: String? = null,
  ) : this(
    assetId = assetId,
    registration = registration,
    name = name,
    groupName = groupName,
    groupId = groupId,
    make = make,
    model = model,
    status = status,
    assetType = assetType,
    heading = heading,
    longitude = longitude,
    latitude = latitude,
    formattedAddress = formattedAddress,
    driverName = driverName,
    eventType = eventType,
    speed = speed,
    date = date,
    privacy = privacy,
    moved = moved,
    inputEvents = emptyList(),
    energyType = energyType,
    electricRangeKm = electricRangeKm,
    electricRangeKmEstimated = electricRangeKmEstimated,
    electricBatteryLevelPercent = electricBatteryLevelPercent,
    electricBatteryLevelPercentEstimated = electricBatteryLevelPercentEstimated,
    electricCharging = electricCharging,
    electricChargingTimeRemainingMinutes = electricChargingTimeRemainingMinutes,
    locationName = locationName,
  )

  // Only the fields up to privacy take part in equality
  override fun equals(other: Any?): Boolean {
    // Identity check, so an instance is always equal to itself.
    if (this === other) return true
    // When other is null, other?.javaClass is null, so null never equals an Asset.
    if (javaClass != other?.javaClass) return false

    // Smart cast after the class check, so the property reads below compile.
    other as Asset

    // The fields after privacy are not checked. Two assets that differ only in moved, inputEvents,
    // energyType, the electric readings, locationName or deviceType compare equal.
    if (assetId != other.assetId) return false
    if (registration != other.registration) return false
    if (name != other.name) return false
    if (groupName != other.groupName) return false
    if (groupId != other.groupId) return false
    if (make != other.make) return false
    if (model != other.model) return false
    if (status != other.status) return false
    if (assetType != other.assetType) return false
    if (heading != other.heading) return false
    if (longitude != other.longitude) return false
    if (latitude != other.latitude) return false
    if (formattedAddress != other.formattedAddress) return false
    if (driverName != other.driverName) return false
    if (eventType != other.eventType) return false
    if (speed != other.speed) return false
    if (date != other.date) return false
    return privacy == other.privacy
  }

  /**
   * Combines only assetId, registration, groupName and date, all of which equals also compares.
   * Equal assets therefore always hash alike, while assets that differ only in position or status
   * collide.
   */
  override fun hashCode(): Int {
    // assetId is non-null, so it is hashed directly. Each nullable field below adds 0 when it is
    // null.
    var result = assetId.hashCode()
    result = 31 * result + (registration?.hashCode() ?: 0)
    result = 31 * result + (groupName?.hashCode() ?: 0)
    result = 31 * result + (date?.hashCode() ?: 0)
    return result
  }

  /**
   * For a private asset, returns the localized private text and no location. Otherwise returns
   * "locationName, formattedAddress". For example, locationName "Depot" with no formattedAddress
   * gives "Depot, ", and when both are null the result is "".
   */
  fun getAddressWithLocation(context: Context): String {
    if (privacy) {
      return context.getString(R.string.segment_private)
    }

    val address = StringBuilder()

    if (locationName != null) {
      address.append(locationName)
        .append(", ")
    }

    if (formattedAddress != null) {
      address.append(formattedAddress)
    }

    return address.toString()
  }

  /**
   * Puts the driver on the first line and the place on the second, preferring locationName over
   * formattedAddress. For example, driverName "D", no locationName and formattedAddress "X" give
   * "D\nX". A driver with no place leaves a trailing newline.
   */
  fun getSnippet(): String {
    val snippet = StringBuilder()

    if (driverName != null) {
      snippet.append(driverName)
        .append("\n")
    }

    if (locationName != null) {
      snippet.append(locationName)
    } else if (formattedAddress != null) {
      snippet.append(formattedAddress)
    }

    return snippet.toString()
  }

  /**
   * Does not look at the privacy flag. The caller's localized text is used only when both
   * locationName and formattedAddress are null.
   */
  fun getSegmentLocationAddressOrPrivate(privateLocalized: String): String {
    return when {
      locationName != null -> locationName
      formattedAddress != null -> formattedAddress
      else -> privateLocalized
    }
  }

  /**
   * Returns 0 because no file descriptors are written.
   */
  override fun describeContents(): Int = 0

  /**
   * Every value written here is read back positionally by Creator, so adding, removing or
   * reordering a field must be mirrored there.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(assetId)
    dest.writeString(registration)
    dest.writeString(name)
    dest.writeString(groupName)
    dest.writeString(groupId)
    dest.writeString(make)
    dest.writeString(model)
    dest.writeString(status)
    dest.writeString(assetType)
    // Nullable doubles are written as a presence int (0 for null, 1 otherwise), followed by the
    // value only when it is present.
    if (heading == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeDouble(heading)
    }
    if (longitude == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeDouble(longitude)
    }
    if (latitude == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeDouble(latitude)
    }
    dest.writeString(formattedAddress)
    dest.writeString(driverName)
    dest.writeString(eventType)
    if (speed == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeDouble(speed)
    }
    dest.writeString(date)
    // privacy is not nullable, so it is written as a single int with no presence flag.
    dest.writeInt(if (privacy) 1 else 0)
    dest.writeString(moved)
    // The list is written as a presence flag, then its size, then each element's own parcel data.
    if (inputEvents == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // The size goes before the elements so the reader knows how many InputEvents to rebuild.
      dest.writeInt(inputEvents!!.size)
      inputEvents?.forEach { inputEvent ->
        inputEvent.writeToParcel(dest, flags)
      }
    }
    // energyType is written with writeString, which handles null itself.
    dest.writeString(energyType)
    if (electricRangeKm == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeDouble(electricRangeKm)
    }
    // Nullable Booleans take two ints: the presence flag, then 1 or 0 for the value.
    if (electricRangeKmEstimated == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(if (electricRangeKmEstimated) 1 else 0)
    }
    if (electricBatteryLevelPercent == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeDouble(electricBatteryLevelPercent)
    }
    if (electricBatteryLevelPercentEstimated == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(if (electricBatteryLevelPercentEstimated) 1 else 0)
    }
    if (electricCharging == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(if (electricCharging) 1 else 0)
    }
    if (electricChargingTimeRemainingMinutes == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeDouble(electricChargingTimeRemainingMinutes)
    }
    // locationName is written last and must stay last in Creator as well.
    dest.writeString(locationName)
  }

  /**
   * Rebuilds an Asset by reading the parcel in exactly the order writeToParcel wrote it.
   */
  class Creator : Parcelable.Creator<Asset> {

    /**
     * Kotlin evaluates named arguments in the order they appear at the call site, so this argument
     * order is the read order. assetId is asserted non-null because writeToParcel always writes a
     * non-null assetId.
     */
    override fun createFromParcel(source: Parcel): Asset {
      return Asset(
        assetId = source.readString()!!,
        registration = source.readString(),
        name = source.readString(),
        groupName = source.readString(),
        groupId = source.readString(),
        make = source.readString(),
        model = source.readString(),
        status = source.readString(),
        assetType = source.readString(),
        heading = if (source.readInt() == 0) null else source.readDouble(),
        longitude = if (source.readInt() == 0) null else source.readDouble(),
        latitude = if (source.readInt() == 0) null else source.readDouble(),
        formattedAddress = source.readString(),
        driverName = source.readString(),
        eventType = source.readString(),
        speed = if (source.readInt() == 0) null else source.readDouble(),
        date = source.readString(),
        privacy = source.readInt() != 0,
        moved = source.readString(),
        inputEvents = if (source.readInt() == 0) null else
          (0 until source.readInt()).map {
            // Each element is read with the InputEvents parcelable creator. A size of 0 yields an
            // empty list, while a presence flag of 0 yields null.
            parcelableCreator<InputEvents>().createFromParcel(source)
          },
        energyType = source.readString(),
        electricRangeKm = if (source.readInt() == 0) null else source.readDouble(),
        electricRangeKmEstimated = if (source.readInt() == 0) null else source.readInt() != 0,
        electricBatteryLevelPercent = if (source.readInt() == 0) null else source.readDouble(),
        electricBatteryLevelPercentEstimated = if (source.readInt() == 0) null else source.readInt() != 0,
        electricCharging = if (source.readInt() == 0) null else source.readInt() != 0,
        electricChargingTimeRemainingMinutes = if (source.readInt() == 0) null else source.readDouble(),
        locationName = source.readString(),
      )
    }

    /**
     * Lets the framework allocate arrays of Asset when unparceling them.
     */
    override fun newArray(size: Int): Array<Asset?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Asset> = Creator()
  }
}
