/*
 * A Parcelable channel reading mapped from JSON by Moshi; each field is nullable, so a reading may
 * lack any of them.
 */
package com.lorvarix.connect.rapide.common.room.entity

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class Channels(
    @Json(name = "label")
    val label: String?,
    @Json(name = "unit")
    val unit: String?,
    @Json(name = "stringValue")
    val stringValue: String?,
    @Json(name = "order")
    val order: Int?,
    @Json(name = "key")
    val key: String?

) : Parcelable
