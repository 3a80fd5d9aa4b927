/*
 * Supplies a new VehicleScopeProvider with no dependencies each time Koin invokes it; both scope
 * and parameters go unused.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleScopeProvider

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VehicleScopeProviderFactory : (Scope, ParametersHolder) -> VehicleScopeProvider {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): VehicleScopeProvider = VehicleScopeProvider()
}
