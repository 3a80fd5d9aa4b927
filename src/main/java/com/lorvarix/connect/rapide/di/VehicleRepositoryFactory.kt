/*
 * Binds VehicleRepository to VehicleRepositoryImpl, built from the scope's Context and
 * AppDatabase, so consumers resolving this factory see only the interface type.
 */
package com.lorvarix.connect.rapide.di

import android.content.Context

import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepository
import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepositoryImpl

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VehicleRepositoryFactory : (Scope, ParametersHolder) -> VehicleRepository {
    /**
     * The class-based get calls here resolve the same way as the reified get<T>() used in the
     * other factories.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleRepository =
        VehicleRepositoryImpl(scope.get(Context::class), scope.get(AppDatabase::class))
}
