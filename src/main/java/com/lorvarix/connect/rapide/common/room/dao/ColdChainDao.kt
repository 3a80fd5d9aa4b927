package com.lorvarix.connect.rapide.common.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.lorvarix.connect.rapide.base.RemoteConfigManager
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.common.room.entity.ColdChain

@Dao
abstract class ColdChainDao {

    /**
     * REPLACE on coldChainId: a row with an existing key overwrites the old one instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun _insert(coldChain: ColdChain): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun _insertAll(coldChain: List<ColdChain>)

    /**
     * The key is derived from the asset, so each asset keeps one row and REPLACE overwrites only
     * that asset's previous row.
     */
    fun insertColdChainForAsset(asset: Asset, coldChain: ColdChain = ColdChain()) {
        coldChain.assetId = asset.assetId
        coldChain.coldChainId = asset.assetId.hashCode()
        if (asset.inputEvents?.isNotEmpty() == true) {
            // Only the first input event is copied; any later events in the list are ignored.
            coldChain.eventKey = asset.inputEvents!![0].eventKey
            coldChain.eventLabel = asset.inputEvents!![0].eventLabel
            coldChain.eventDateTime = asset.inputEvents!![0].eventDateTime
            coldChain.channels = asset.inputEvents!![0].channels
        }
        // Only events matching the remotely configured cold chain key are stored
        if (coldChain.eventKey.equals(RemoteConfigManager.getString(RemoteConfigManager.COLD_CHAIN_EVENT_KEY), ignoreCase = true)) {
            _insert(coldChain)
        }
    }

    @androidx.room.Query("SELECT * FROM ColdChain")
    abstract suspend fun loadColdChain(): List<ColdChain>

}
