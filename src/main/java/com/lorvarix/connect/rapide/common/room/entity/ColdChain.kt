/*
 * A Room row holding one event copied from an asset; coldChainId has no auto-generation, so
 * callers must set it.
 */
package com.lorvarix.connect.rapide.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ColdChain(
    @PrimaryKey
    var coldChainId: Int = 0,
    var assetId: String? = null,
    var eventKey: String? = null,
    var eventLabel: String? = null,
    var eventDateTime: String? = null,
    var channels: List<Channels>? = null

)
