/*
 * Koin definition function that builds MapViewModel from the "Encrypted" binding, two dependencies
 * resolved by type and a caller-supplied SavedStateHandle, mirroring MapModule's viewModel
 * definition.
 */
package com.lorvarix.connect.rapide.di

import androidx.lifecycle.SavedStateHandle
import com.lorvarix.connect.rapide.home.ui.viewmodel.MapViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MapViewModelFactory : (Scope, ParametersHolder) -> MapViewModel {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): MapViewModel {
        // The handle is the first injected parameter
        val handle: SavedStateHandle = parameters.elementAt(0, SavedStateHandle::class)
        // The two unqualified gets resolve by the constructor parameter types at those positions.
        return MapViewModel(
            scope.get(named("Encrypted")),
            scope.get(),
            scope.get(),
            handle
        )
    }
}
