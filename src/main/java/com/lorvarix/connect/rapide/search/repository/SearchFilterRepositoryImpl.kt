/*
 * Searches vehicles and drivers with the same filter and merges both database streams into one map
 * keyed by the localized group labels. sanitizeResult filters each group's raw rows and keeps only
 * those whose relevant text contains the filter.
 */
package com.lorvarix.connect.rapide.search.repository

import android.content.Context

import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Asset

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class SearchFilterRepositoryImpl(private val appDatabase: AppDatabase) : SearchFilterRepository {

    override fun getFilterResults(
        context: Context,
        filter: String,
    ): Flow<Map<String, List<Asset>>> {
        // combine emits only after both DAO flows have emitted, then again whenever either one
        // does, and rebuilds the whole map each time.
        return combine(
            appDatabase.assetDao().getVehicleSearchResults(filter),
            appDatabase.assetDao().getDriverSearchResults(filter),
        ) { vehicleResults, driverResults ->
            mapOf(
                Pair(
                    context.getString(R.string.vehicles),
                    sanitizeResult(context, context.getString(R.string.vehicles), vehicleResults, filter)
                ),
                Pair(
                    context.getString(R.string.drivers),
                    sanitizeResult(context, context.getString(R.string.drivers), driverResults, filter)
                ),
            )
        }
    }

    private fun sanitizeResult(
        context: Context,
        group: String,
        result: List<Asset>,
        filter: String,
    ): List<Asset> {
        val acceptedResults: MutableList<Asset> = arrayListOf()
        // Any % characters are stripped so the remaining text can be matched with a
        // case-insensitive contains.
        val filterWithoutWildCard = filter.replace("%", "")
        result.forEach {
            if (group == context.getString(R.string.vehicles)) {
                // name and registration must be non-null here, or this throws.
                if (it.name!!.contains(filterWithoutWildCard, true)) {
                    acceptedResults.add(it)
                }
                // A vehicle can be added twice: for the filter ab, a name of Cab 1 and a
                // registration of AB-12 give the asset itself plus a copy named AB-12.
                if (it.registration!!.contains(
                        filterWithoutWildCard,
                        true
                    ) && it.registration != it.name
                ) {
                    acceptedResults.add(it.copy(name = it.registration))
                }
            } else if (group == context.getString(R.string.drivers)) {
                // Drivers with a null driverName are left out; a group label that matches neither
                // string yields an empty list.
                if (it.driverName?.contains(filterWithoutWildCard, true) == true) {
                    acceptedResults.add(it)
                }
            }
        }
        return acceptedResults
    }
}
