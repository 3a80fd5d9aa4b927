/*
 * Wraps provideVehicleAPIService as a Koin factory, feeding it the CWSRetrofitWrapper resolved
 * from the current scope and ignoring any parameters passed by the caller.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.base.CWSRetrofitWrapper
import com.lorvarix.connect.rapide.vehicle.network.VehicleAPIService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VehicleAPIServiceFactory : (Scope, ParametersHolder) -> VehicleAPIService {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): VehicleAPIService = provideVehicleAPIService(scope.get<CWSRetrofitWrapper>())
}
