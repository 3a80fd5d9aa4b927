/*
 * Builds a NetworkUpdateViewModel from the scope's NetworkUpdateRepository and the
 * SharedPreferences bound under the "Encrypted" qualifier; nothing is read from the caller's
 * parameters.
 */
package com.lorvarix.connect.rapide.di

import android.content.SharedPreferences

import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepository
import com.lorvarix.connect.rapide.vehicle.viewmodel.NetworkUpdateViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object NetworkUpdateViewModelFactory : (Scope, ParametersHolder) -> NetworkUpdateViewModel {
    /**
     * The qualifier must match the name used where that SharedPreferences is declared, otherwise
     * Koin's get throws.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): NetworkUpdateViewModel = NetworkUpdateViewModel(
        scope.get<NetworkUpdateRepository>(),
        scope.get<SharedPreferences>(qualifier = named("Encrypted")),
    )
}
