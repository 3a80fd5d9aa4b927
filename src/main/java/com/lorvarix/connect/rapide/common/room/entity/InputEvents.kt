/*
 * A Parcelable event that Moshi maps from JSON; the three text fields default to empty strings,
 * and channels defaults to null.
 */
package com.lorvarix.connect.rapide.common.room.entity

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class InputEvents(
    @Json(name = "eventDateTime")
    var eventDateTime: String? = "",


    @Json(name = "eventKey")
    var eventKey: String? = "",

    @Json(name = "eventLabel")
    var eventLabel: String? = "",

    @Json(name = "channels")
    var channels: List<Channels>? = null

) : Parcelable
