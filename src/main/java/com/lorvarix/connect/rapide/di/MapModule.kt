/*
 * Registers the map feature's Koin definitions: a view model that needs a caller-supplied
 * SavedStateHandle, plus factories that create a fresh repository and state manager on every
 * resolution.
 */
package com.lorvarix.connect.rapide.di

import androidx.lifecycle.SavedStateHandle
import com.lorvarix.connect.rapide.home.ui.model.MapStateManager
import com.lorvarix.connect.rapide.home.ui.repository.MapRepository
import com.lorvarix.connect.rapide.home.ui.repository.MapRepositoryImpl
import com.lorvarix.connect.rapide.home.ui.viewmodel.MapViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object MapModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            // The handle is taken from the caller's parameters by destructuring, so resolving this
            // view model without passing a SavedStateHandle fails.
            viewModel { (handle: SavedStateHandle) -> MapViewModel(get(named("Encrypted")), get(), get(), handle) }
            // The cast registers the definition under MapRepository, so lookups by the interface
            // type find it.
            factory { MapRepositoryImpl(get(), get()) as MapRepository }
            factory<MapStateManager> { provideMapStateManager(androidContext(),get(named("Encrypted"))) }
        }
    }
}
