/*
 * Builds a NetworkUpdateRepository for Koin by taking a Context, an AppDatabase and a
 * VehicleAPIService from the calling scope and handing them to provideNetworkUpdateRepository;
 * caller parameters are ignored.
 */
package com.lorvarix.connect.rapide.di

import android.content.Context

import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.vehicle.network.VehicleAPIService
import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkUpdateRepositoryFactory : (Scope, ParametersHolder) -> NetworkUpdateRepository {
    /**
     * Lookups run in argument order, so a missing Context fails before the database or API service
     * is requested.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): NetworkUpdateRepository = provideNetworkUpdateRepository(
        scope.get<Context>(),
        scope.get<AppDatabase>(),
        scope.get<VehicleAPIService>()
    )
}
