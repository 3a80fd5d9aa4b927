/*
 * Koin definition for the vehicle details API service. Its one dependency is taken from the scope
 * by the type that provideVehicleDetailAPIService expects.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.vehicledetails.network.VehicleDetailsAPIService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

public class VehicleDetailsAPIServiceFactory : Function2<Scope, ParametersHolder, VehicleDetailsAPIService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleDetailsAPIService {
        return provideVehicleDetailAPIService(scope.get())
    }

}
