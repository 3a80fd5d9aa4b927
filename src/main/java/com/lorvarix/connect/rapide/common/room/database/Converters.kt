/*
 * Lets Room store list fields as JSON text: each pair of converters maps a list to a string and
 * back through a Moshi adapter for that list type. A null on either side stays null, so a null
 * list becomes a null column.
 */
package com.lorvarix.connect.rapide.common.room.database

import androidx.room.TypeConverter
import com.lorvarix.connect.rapide.common.room.entity.Channels
import com.lorvarix.connect.rapide.common.room.entity.InputEvents
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types

/**
 * Stores the list columns (Asset.inputEvents, ColdChain.channels) as JSON, through
 * AppDatabase.moshi.
 */
class Converters {

    private val inputEventsAdapter: JsonAdapter<List<InputEvents>>
        get() = AppDatabase.moshi.adapter(Types.newParameterizedType(List::class.java, InputEvents::class.java))

    /**
     * Built from AppDatabase.moshi on every access; the element type allows null entries, matching
     * the nullable Channels elements in the converters below.
     */
    private val channelsAdapter: JsonAdapter<List<Channels?>>
        get() = AppDatabase.moshi.adapter(Types.newParameterizedType(List::class.java, Channels::class.java))

    @TypeConverter
    fun fromInputEvents(value: List<InputEvents>?): String? = value?.let { inputEventsAdapter.toJson(it) }

    @TypeConverter
    fun toInputEvents(value: String?): List<InputEvents>? = value?.let { inputEventsAdapter.fromJson(it) }

    @TypeConverter
    fun fromChannels(value: List<Channels?>?): String? = value?.let { channelsAdapter.toJson(it) }

    @TypeConverter
    fun toChannels(value: String?): List<Channels?>? = value?.let { channelsAdapter.fromJson(it) }
}
