/*
 * Builds a VehicleSearchAdapter from the scope's Context and three caller-supplied parameters read
 * by position: the query string, then a vehicle-click listener, then a search-result listener.
 */
package com.lorvarix.connect.rapide.di

import android.content.Context

import com.lorvarix.connect.rapide.home.ui.adapter.VehicleSearchAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnSearchResultListener
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VehicleSearchAdapterFactory : (Scope, ParametersHolder) -> VehicleSearchAdapter {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): VehicleSearchAdapter {
        // Parameters are positional: index 0 must be the query String, 1 an OnVehicleClickListener
        // and 2 an OnSearchResultListener, as in parametersOf(query, clickListener,
        // resultListener); passing fewer than three makes elementAt throw.
        val query = parameters.elementAt<String>(0, String::class)

        val onVehicleClickListener = parameters.elementAt<OnVehicleClickListener>(
            1,
            OnVehicleClickListener::class
        )

        val onSearchResultListener = parameters.elementAt<OnSearchResultListener>(
            2,
            OnSearchResultListener::class
        )

        return VehicleSearchAdapter(scope.get(Context::class), query, onVehicleClickListener, onSearchResultListener)
    }
}
