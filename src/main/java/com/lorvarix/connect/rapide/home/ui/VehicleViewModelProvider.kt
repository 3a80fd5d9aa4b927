/*
 * Function object that resolves a VehicleViewModel for the given activity each time it is called.
 * It does this by passing the activity's ViewModelStore, extras built from the state Bundle, and
 * its Koin scope to resolveViewModel along with the optional qualifier and parameters, so an
 * instance already in the store is reused.
 */
package com.lorvarix.connect.rapide.home.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.toExtras
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class VehicleViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val state: () -> Bundle,
    private val parameters: ParametersDefinition?
) : () -> VehicleViewModel {
    override fun invoke(): VehicleViewModel {
        val viewModelStore = activity.viewModelStore
        // When the Bundle converts to no extras, the activity's default creation extras fill in.
        val creationExtras = state().toExtras(activity) ?: activity.defaultViewModelCreationExtras
        val koinScope = activity.getKoinScope()
        return resolveViewModel(
            VehicleViewModel::class,
            viewModelStore,
            extras = creationExtras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters
        )
    }
}
