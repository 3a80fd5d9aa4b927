/*
 * Koin definition that wraps a VehicleAdapter around a click listener that the caller supplies at
 * injection time, not the scope.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.home.ui.adapter.VehicleAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class VehicleAdapterFactory : Function2<Scope, ParametersHolder, VehicleAdapter> {
    /**
     * Callers must pass the listener, for example with parametersOf(listener), or elementAt
     * throws.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): VehicleAdapter {
        // The click listener is passed as the first injection parameter
        val listener: OnVehicleClickListener = parameters.elementAt(0, OnVehicleClickListener::class)
        return VehicleAdapter(listener)
    }

}
