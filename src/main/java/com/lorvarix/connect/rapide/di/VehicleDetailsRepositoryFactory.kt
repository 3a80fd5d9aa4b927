/*
 * Koin definition for the vehicle details repository, built from three scope lookups passed in
 * order.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

public class VehicleDetailsRepositoryFactory : Function2<Scope, ParametersHolder, VehicleDetailsRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VehicleDetailsRepository {
        // The middle argument uses the Encrypted qualifier, the one ApplicationModuleDefinition
        // uses for its second SharedPreferences. The other two are unqualified.
        return provideVehicleDetailsRepository(scope.get(), scope.get(named("Encrypted")), scope.get())
    }

}
