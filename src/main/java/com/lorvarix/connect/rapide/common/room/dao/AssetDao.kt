/*
 * Reads and writes the AssetModel table through Room and joins each asset with cold chain rows
 * from the database's cold chain DAO. Writes first pass assets that carry input events to the cold
 * chain DAO and then store the assets. Reads run an asset query and then set inputEvents on the
 * returned objects from the loaded cold chain list. Most filter queries limit rows to deviceType
 * 'Smarteye' and combine group, driving direction, vehicle type and search values. Room generates
 * the abstract members, and the underscored ones are the raw queries behind the hand-written
 * wrappers.
 */
package com.lorvarix.connect.rapide.common.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.common.room.entity.ColdChain
import com.lorvarix.connect.rapide.common.room.entity.InputEvents
import kotlinx.coroutines.flow.Flow

/**
 * Room passes the database into the constructor, which lets the wrappers reach the cold chain DAO.
 */
@Dao
abstract class AssetDao(
    val appDatabase: AppDatabase
) {

    /**
     * REPLACE deletes any existing row with the same primary key and inserts the new one,
     * returning one row id per asset.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun _insertAll(asset: List<Asset>): List<Long>

    /**
     * Cold chain rows are written before the assets. Assets whose inputEvents is null or empty
     * skip that step but are still inserted.
     */
    fun insertAll(assets: List<Asset>) {
        assets.forEach { asset ->
            if (asset.inputEvents?.isNotEmpty() == true) {
                appDatabase.coldChainDao().insertColdChainForAsset(asset)
            }
        }
        this._insertAll(assets)
    }

    /**
     * IGNORE skips rows whose update would break a constraint, so the returned count can be lower
     * than the list size.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    abstract fun _updateAssets(assets: List<Asset>): Int

    /**
     * Same cold chain step as insertAll, then returns the number of asset rows actually updated.
     */
    fun updateAssets(assets: List<Asset>): Int {
        assets.forEach { asset ->
            if (asset.inputEvents?.isNotEmpty() == true) {
                appDatabase.coldChainDao().insertColdChainForAsset(asset)
            }
        }
        return this._updateAssets(assets)
    }

    @Query("SELECT * FROM AssetModel")
    abstract fun _getAllResults(): Flow<List<Asset>>

    /**
     * Keeps every asset, including those with no cold chain row.
     */
    suspend fun getAllResults(): List<Asset> {
        val coldChain = appDatabase.coldChainDao().loadColdChain()
        return getVehiclesAll().copyAssets(coldChain)
    }

    @Delete
    suspend abstract fun delete(vararg asset: Asset)

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM AssetModel")
    abstract fun nukeTable(): Int

    @Query("SELECT * FROM AssetModel")
    abstract suspend fun getVehiclesAll(): List<Asset>

    /**
     * Substring match, so desc "ab" matches search "xaby". A % or _ inside desc also acts as a
     * LIKE wildcard.
     */
    @Query("SELECT * FROM AssetModel WHERE search LIKE '%' || :desc || '%'")
    abstract fun getSearchResults(desc: String): Flow<List<Asset>>

    /**
     * moved must equal drivingDirection exactly.
     */
    @Query("select * from AssetModel where deviceType = 'Smarteye' and (drivingDirection = :moved) ")
    abstract suspend fun getVehiclesMoved(moved: String): List<Asset>

    @Query("select * from AssetModel where deviceType = 'Smarteye' and groupName = :groupName and (drivingDirection = :moved)")
    abstract suspend fun getVehiclesGroupMoved(groupName: String, moved: String): List<Asset>

    /**
     * IN compares the whole search value to each entry exactly, unlike the LIKE searches.
     */
    @Query("select * from AssetModel where deviceType = 'Smarteye' and (drivingDirection = :moved)  and search IN (:events)")
    abstract suspend fun getVehiclesFilterMoved(events: List<String>, moved: String): List<Asset>

    @Query("select * from AssetModel where deviceType = 'Smarteye' and groupName = :groupName and (drivingDirection = :moved)  and search IN (:events)")
    abstract suspend fun getVehiclesGroupFilterMoved(groupName: String, events: List<String>, moved: String): List<Asset>

    @Query("SELECT * FROM AssetModel WHERE assetId = :assetId")
    abstract suspend fun _getAsset(assetId: String): Asset

    /**
     * If several cold chain rows share the assetId, each one replaces inputEvents in turn, so only
     * the last row remains as a one-element list.
     */
    suspend fun getAsset(assetId: String): Asset {
        val coldChain = appDatabase.coldChainDao().loadColdChain()
        return _getAsset(assetId).apply {
            coldChain.filter { this.assetId == it.assetId }
                .forEach { chain ->
                    inputEvents = listOf(
                        InputEvents().apply {
                            eventKey = chain.eventKey
                            eventLabel = chain.eventLabel
                            eventDateTime = chain.eventDateTime
                            channels = chain.channels
                        }
                    )
                }
        }
    }

    @Query("SELECT * FROM AssetModel WHERE assetId IN (:assetIds)")
    abstract suspend fun getByIds(assetIds: List<String>): List<Asset>

    @Insert
    abstract suspend fun insert(asset: Asset)

    @Query("select * from AssetModel where deviceType = 'Smarteye' and search IN (:events)")
    abstract suspend fun getVehiclesFilter(events: List<String>): List<Asset>

    @Query("select * from AssetModel where deviceType = 'Smarteye' and search IN (:events) and groupName = :groupName")
    abstract suspend fun getVehiclesGroupFilter(groupName: String, events: List<String>): List<Asset>

    /**
     * The group name goes through _getVehiclesGroup, so it is a substring match. "North" also
     * returns assets in "North East".
     */
    suspend fun getVehiclesGroup(groupName: String): List<Asset> {
        val coldChain = appDatabase.coldChainDao().loadColdChain()
        return _getVehiclesGroup(groupName).copyAssets(coldChain)
    }

    @Query("select * from AssetModel where search LIKE '%' || :desc || '%'")
    abstract fun getAddressSearchResults(desc: String): Flow<List<Asset>>

    @Query("select * from AssetModel where name LIKE '%' || :desc || '%'")
    abstract fun getVehicleSearchResults(desc: String): Flow<List<Asset>>

    @Query("select * from AssetModel where deviceType = 'Smarteye' and  name LIKE '%' || :desc || '%'")
    abstract fun getDriverSearchResults(desc: String): Flow<List<Asset>>

    /**
     * Used by the group wrappers as a LIKE pattern on groupName, not as an exact group name.
     */
    @Query("select * from AssetModel where deviceType = 'Smarteye' and groupName LIKE '%' || :desc || '%'")
    abstract suspend fun _getVehiclesGroup(desc: String): List<Asset>

    /**
     * Drops every asset that has no cold chain row.
     */
    suspend fun getAssetWithColdChain(): List<Asset> {
        val coldChain = appDatabase.coldChainDao().loadColdChain()
        return getVehiclesAll().filterAssets(coldChain)
    }

    suspend fun getAssetWithColdChainInGroup(groupName: String): List<Asset> {
        val coldChain = appDatabase.coldChainDao().loadColdChain()
        return _getVehiclesGroup(groupName).filterAssets(coldChain)
    }

    /**
     * Narrows to vehicleTypeId "EV" inside the substring-matched group before the cold chain
     * filter.
     */
    suspend fun getAssetWithEVandColdChainInGroup(groupName: String): List<Asset> {
        val coldChain = appDatabase.coldChainDao().loadColdChain()
        return getVehicleTypeInGroup("EV", groupName).filterAssets(coldChain)
    }

    suspend fun getAssetWithEVandColdChain(): List<Asset> {
        val coldChain = appDatabase.coldChainDao().loadColdChain()
        return getVehicleType("EV").filterAssets(coldChain)
    }

    // Keeps only the assets that have cold chain data and attaches it as their input event.
    private fun List<Asset>.filterAssets(coldChain: List<ColdChain>): List<Asset> = coldChain
        .associateBy { it.assetId }
        .let { assetIds ->
            this.filter { assetIds.containsKey(it.assetId) }.apply {
                // Mutates the shared Asset objects in the filtered list. associateBy kept the last
                // ColdChain per assetId, so that row is the one attached.
                forEach {
                    it.inputEvents = listOf(
                        InputEvents().apply {
                            // getValue cannot miss here because the filter above kept only assets
                            // whose id is a key.
                            val chain = assetIds.getValue(it.assetId)
                            eventKey = chain.eventKey
                            eventLabel = chain.eventLabel
                            eventDateTime = chain.eventDateTime
                            channels = chain.channels
                        }
                    )
                }
            }
        }

    // Attaches matching cold chain data to each asset, keeping all assets.
    private fun List<Asset>.copyAssets(coldChain: List<ColdChain>): List<Asset> = this
        .onEach { asset ->
            coldChain.filter { asset.assetId == it.assetId }
                .forEach { chain ->
                    asset.inputEvents = listOf(
                        InputEvents().apply {
                            // Runs once per matching row, each time replacing inputEvents, so with
                            // two rows for one asset only the later row's values stay. Assets with
                            // no match keep the inputEvents they were loaded with.
                            eventKey = chain.eventKey
                            eventLabel = chain.eventLabel
                            eventDateTime = chain.eventDateTime
                            channels = chain.channels
                        }
                    )
                }
        }

    /**
     * vehicleType is compared to vehicleTypeId exactly.
     */
    @Query("SELECT * FROM AssetModel  where deviceType = 'Smarteye' and vehicleTypeId = :vehicleType")
    abstract suspend fun getVehicleType(vehicleType: String): List<Asset>

    /**
     * Parameter order is vehicle type, then group, which matches the call in
     * getAssetWithEVandColdChainInGroup.
     */
    @Query("SELECT * FROM AssetModel  where deviceType = 'Smarteye' and groupName = :groupName  and vehicleTypeId = :vehicleType")
    abstract suspend fun getVehicleTypeInGroup(vehicleType: String, groupName: String): List<Asset>
}
