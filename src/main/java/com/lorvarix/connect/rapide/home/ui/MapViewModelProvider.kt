/*
 * Resolves the activity's MapViewModel through Koin on each invoke. It gathers the activity's
 * ViewModelStore, creation extras and Koin scope, then passes them to resolveViewModel with the
 * optional qualifier and parameters. The store keeps view models, so repeated calls return the
 * stored instance.
 */
package com.lorvarix.connect.rapide.home.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.lorvarix.connect.rapide.home.ui.viewmodel.MapViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.toExtras
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class MapViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val state: () -> Bundle,
    private val parameters: ParametersDefinition?
) : () -> MapViewModel {
    override fun invoke(): MapViewModel {
        val viewModelStore = activity.viewModelStore
        // If toExtras yields null for the state Bundle, the activity's default creation extras are
        // used instead.
        val creationExtras = state().toExtras(activity) ?: activity.defaultViewModelCreationExtras
        val koinScope = activity.getKoinScope()
        return resolveViewModel(
            MapViewModel::class,
            viewModelStore,
            extras = creationExtras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters
        )
    }
}
