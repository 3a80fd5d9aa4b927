package com.lorvarix.connect.rapide.di

import androidx.lifecycle.SavedStateHandle
import com.lorvarix.connect.rapide.home.ui.viewmodel.MapViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Builds the same view model as the MapModule definition, so keep argument order in step with it.
 */
internal object MapViewModelFactory : (Scope, ParametersHolder) -> MapViewModel {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): MapViewModel {
        // The handle is the first injected parameter
        val handle: SavedStateHandle = p2.elementAt(0, SavedStateHandle::class)
        // Only the first argument is taken from the "Encrypted" binding.
        return MapViewModel(
            p1.get(named("Encrypted")),
            p1.get(),
            p1.get(),
            handle
        )
    }
}
