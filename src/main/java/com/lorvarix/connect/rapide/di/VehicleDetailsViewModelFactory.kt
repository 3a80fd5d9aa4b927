/*
 * Creates a VehicleDetailsViewModel from the scope's VehicleDetailsRepository plus a
 * SavedStateHandle that the caller must supply as the first injection parameter.
 */
package com.lorvarix.connect.rapide.di

import androidx.lifecycle.SavedStateHandle

import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepository
import com.lorvarix.connect.rapide.vehicledetails.viewmodel.VehicleDetailsViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VehicleDetailsViewModelFactory : (Scope, ParametersHolder) -> VehicleDetailsViewModel {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): VehicleDetailsViewModel {
        // If the caller passes no parameters, elementAt throws here, before the repository is
        // looked up.
        val handle = parameters.elementAt<SavedStateHandle>(0, SavedStateHandle::class)
        return VehicleDetailsViewModel(
            scope.get<VehicleDetailsRepository>(),
            handle,
        )
    }
}
