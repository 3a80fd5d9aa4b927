/*
 * Reads vehicle Asset rows from the asset DAO of AppDatabase and picks one query from the group
 * name, event types, statuses or vehicle types a caller passes. A group name equal to the
 * localized R.string.any text means no group limit. Every method except getAllVehiclesData loads a
 * list and wraps it with flowOf, so the returned flow emits that one snapshot and completes. Only
 * getFilteredItems and getFilteredVehicleTypes switch to dispatcherProvider.io(); the other
 * lookups run the DAO call on the caller's context.
 */
package com.lorvarix.connect.rapide.vehicle.repository

import android.content.Context
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.VehicleUtils
import com.lorvarix.connect.rapide.common.repository.BaseRepository
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Asset
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Implementation of vehicle repository.
 */
class VehicleRepositoryImpl(
    private val context: Context,
    private val appDatabase: AppDatabase
) : VehicleRepository, BaseRepository() {

    /**
     * Tags that getFilteredVehicleTypes matches by exact string; a list holding both picks the
     * combined EV and cold chain query.
     */
    private val vehicleCharacteristics: List<String> = listOf("EV", "coldChainTemperature")

    /**
     * Get all data from local DB
     */
    override suspend fun getAllVehiclesData(): Flow<List<Asset>> =
        appDatabase.assetDao()._getAllResults()


    /**
     * Branches on three tests: is the group "any", are event types empty, are statuses empty. That
     * gives eight cases, with the last one handled by else. Only statuses[0] reaches the DAO, so
     * any later statuses are ignored. Every branch that reads statuses[0] first checks that
     * statuses is not empty.
     */
    override suspend fun getFilteredItems(
        groupName: String,
        eventTypes: List<String>,
        statuses: List<String>
    ): Flow<List<Asset>> = withContext(dispatcherProvider.io()) {
        val vehicleAssetList = when {
            groupName == context.getString(R.string.any) && eventTypes.isEmpty() && statuses.isEmpty() -> {
                appDatabase.assetDao().getAllResults()
            }

            groupName == context.getString(R.string.any) && eventTypes.isEmpty() && statuses.isNotEmpty() -> {
                // Only the "moved" status is passed through
                // VehicleUtils.getVehicleAssetsMovedState. Any other first status returns the DAO
                // list unchanged.
                if (statuses[0] == "moved") {
                    VehicleUtils.getVehicleAssetsMovedState(
                        appDatabase.assetDao()
                            .getVehiclesMoved(statuses[0])
                    )
                } else {
                    appDatabase.assetDao().getVehiclesMoved(statuses[0])
                }
            }

            // With event types but no status, the DAO result is always passed through
            // getVehicleAssetsMovedState. When a status is also given, the next branch returns the
            // DAO list directly.
            groupName == context.getString(R.string.any) && eventTypes.isNotEmpty() && statuses.isEmpty() -> {
                VehicleUtils.getVehicleAssetsMovedState(appDatabase.assetDao().getVehiclesFilter(eventTypes))
            }

            groupName == context.getString(R.string.any) && eventTypes.isNotEmpty() && statuses.isNotEmpty() -> {
                appDatabase.assetDao().getVehiclesFilterMoved(eventTypes, statuses[0])
            }

            // Group-specific branches mirror the four "any" branches above. They swap in the
            // group-scoped DAO queries.
            groupName != context.getString(R.string.any) && eventTypes.isEmpty() && statuses.isEmpty() -> {
                appDatabase.assetDao().getVehiclesGroup(groupName)
            }

            groupName != context.getString(R.string.any) && eventTypes.isEmpty() && statuses.isNotEmpty() -> {
                if (statuses[0] == "moved") {
                    VehicleUtils.getVehicleAssetsMovedState(
                        appDatabase.assetDao()
                            .getVehiclesGroupMoved(groupName, statuses[0])
                    )
                } else {
                    appDatabase.assetDao().getVehiclesGroupMoved(groupName, statuses[0])
                }
            }

            groupName != context.getString(R.string.any) && eventTypes.isNotEmpty() && statuses.isEmpty() -> {
                VehicleUtils.getVehicleAssetsMovedState(appDatabase.assetDao().getVehiclesGroupFilter(groupName, eventTypes))
            }

            else -> {
                // Reached only when the group is specific and both lists are non-empty, so
                // statuses[0] exists here.
                appDatabase.assetDao()
                    .getVehiclesGroupFilterMoved(groupName, eventTypes, statuses[0])
            }
        }

        // Emits the list once. Later database changes are not pushed through this flow.
        flowOf(vehicleAssetList)
    }

    override suspend fun getFilteredVehicleTypes(
        groupName: String,
        vehicleTypes: List<String>
    ): Flow<List<Asset>> =
        withContext(dispatcherProvider.io()) {
            // Vehicle types are checked in this order: both tags, then "EV", then
            // "coldChainTemperature", then no type filter. For example, ["coldChainTemperature",
            // "EV"] passes containsAll and uses the combined query. ["coldChainTemperature"]
            // reaches the cold chain branch. An empty list or unknown tags fall through to every
            // asset, or every asset in the group.
            val vehicleAssetList =
                if (vehicleTypes.containsAll(vehicleCharacteristics)) {
                    if (groupName == context.getString(R.string.any)) {
                        appDatabase.assetDao().getAssetWithEVandColdChain()
                    } else {
                        appDatabase.assetDao().getAssetWithEVandColdChainInGroup(groupName)
                    }
                } else {
                    if (vehicleTypes.contains("EV")) {
                        if (groupName == context.getString(R.string.any)) {
                            appDatabase.assetDao().getVehicleType("EV")
                        } else {
                            appDatabase.assetDao().getVehicleTypeInGroup("EV", groupName)
                        }
                    } else {
                        if (vehicleTypes.contains("coldChainTemperature")) {
                            if (groupName == context.getString(R.string.any)) {
                                appDatabase.assetDao().getAssetWithColdChain()
                            } else {
                                appDatabase.assetDao().getAssetWithColdChainInGroup(groupName)
                            }
                        } else {
                            if (groupName == context.getString(R.string.any)) {
                                appDatabase.assetDao().getAllResults()
                            } else {
                                appDatabase.assetDao().getVehiclesGroup(groupName)
                            }
                        }
                    }
                }
            flowOf(vehicleAssetList)
        }

    override suspend fun getFilteredEventItems(
        groupName: String,
        eventTypes: List<String>,
        statuses: List<String>
    ): Flow<List<Asset>> {
        TODO("Not yet implemented")
    }

    /**
     * No withContext here, so the query runs on whatever dispatcher the caller uses. "any" returns
     * every asset.
     */
    override suspend fun getVehiclesInGroup(groupName: String): Flow<List<Asset>> {
        val vehicleAssetList = if (groupName == context.getString(R.string.any)) {
            appDatabase.assetDao().getAllResults()
        } else {
            appDatabase.assetDao().getVehiclesGroup(groupName)
        }
        return flowOf(vehicleAssetList)
    }

    /**
     * The type string goes to the DAO as given. No "any" group handling applies.
     */
    override suspend fun getVehicleType(vehicleType: String): Flow<List<Asset>> {
        return flowOf(appDatabase.assetDao().getVehicleType(vehicleType))
    }

    override suspend fun getVehiclesWithColdChain(): Flow<List<Asset>> {
        return flowOf(appDatabase.assetDao().getAssetWithColdChain())
    }

    /**
     * Returns the result of getAssetWithEVandColdChain, the same query getFilteredVehicleTypes
     * uses when both tags are requested.
     */
    override suspend fun getVehicleTypeWithColdChain(): Flow<List<Asset>> {
        return flowOf(appDatabase.assetDao().getAssetWithEVandColdChain())
    }

    /**
     * Uses the group name as given, with no "any" check, unlike getVehiclesWithColdChainInGroup.
     */
    override suspend fun getVehicleTypeWithColdChainInGroup(groupName: String): Flow<List<Asset>> {
        return flowOf(appDatabase.assetDao().getAssetWithEVandColdChainInGroup(groupName))
    }

    override suspend fun getVehiclesWithColdChainInGroup(groupName: String): Flow<List<Asset>> {
        val vehicleAssetList = if (groupName == context.getString(R.string.any)) {
            appDatabase.assetDao().getAssetWithColdChain()
        } else {
            appDatabase.assetDao().getAssetWithColdChainInGroup(groupName)
        }
        return flowOf(vehicleAssetList)
    }

    /**
     * When the group is "any", this falls back to the unscoped getVehicleType query, so the type
     * filter still applies.
     */
    override suspend fun getVehicleTypeInGroup(vehicleType: String, groupName: String): Flow<List<Asset>> {
        val vehicleAssetList = if (groupName == context.getString(R.string.any)) {
            appDatabase.assetDao().getVehicleType(vehicleType)
        } else {
            appDatabase.assetDao().getVehicleTypeInGroup(vehicleType, groupName)
        }
        return flowOf(vehicleAssetList)
    }
}
