/*
 * Assembles a VehicleFilterViewModel from a Context, the "Encrypted" SharedPreferences and a
 * VehicleRepository taken from the scope, together with a SavedStateHandle passed by the caller as
 * parameter 0.
 */
package com.lorvarix.connect.rapide.di

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.SavedStateHandle

import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepository
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleFilterViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VehicleFilterViewModelFactory : (Scope, ParametersHolder) -> VehicleFilterViewModel {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): VehicleFilterViewModel {
        val handle = parameters.elementAt<SavedStateHandle>(0, SavedStateHandle::class)
        // Arguments are positional, so their order here must follow the constructor: context,
        // preferences, handle, repository.
        return VehicleFilterViewModel(
            scope.get<Context>(),
            scope.get<SharedPreferences>(qualifier = named("Encrypted")),
            handle,
            scope.get<VehicleRepository>()
        )
    }
}
