/*
 * Assembles a VehicleViewModel from five inputs: Context, the "Encrypted" SharedPreferences, a
 * VehicleRepository and a CoroutineDispatcherProvider from the scope, plus a SavedStateHandle that
 * the caller passes as parameter 0.
 */
package com.lorvarix.connect.rapide.di

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.SavedStateHandle

import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepository
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VehicleViewModelFactory : (Scope, ParametersHolder) -> VehicleViewModel {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): VehicleViewModel {
        // The handle is read first, so a call without parameters fails before any scope lookup
        // runs.
        val handle = parameters.elementAt<SavedStateHandle>(0, SavedStateHandle::class)
        // Arguments are positional and must keep the constructor's order: context, preferences,
        // handle, repository, dispatcher provider.
        return VehicleViewModel(
            scope.get<Context>(),
            scope.get<SharedPreferences>(qualifier = named("Encrypted")),
            handle,
            scope.get<VehicleRepository>(),
            scope.get<CoroutineDispatcherProvider>(),
        )
    }
}
