/*
 * Creates a VehicleGroupAdapter around an OnVehicleGroupClickListener that the caller passes as
 * the only injection parameter; no scope lookups are made.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.home.ui.adapter.VehicleGroupAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleGroupClickListener

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VehicleGroupAdapterFactory : (Scope, ParametersHolder) -> VehicleGroupAdapter {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): VehicleGroupAdapter {
        // Index 0 must hold the listener; calling without parameters makes elementAt throw, so no
        // adapter is built.
        val onVehicleGroupClickListener = parameters.elementAt<OnVehicleGroupClickListener>(
            0,
            OnVehicleGroupClickListener::class
        )

        return VehicleGroupAdapter(onVehicleGroupClickListener)
    }
}
