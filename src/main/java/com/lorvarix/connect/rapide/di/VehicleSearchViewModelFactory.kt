/*
 * Creates a VehicleSearchViewModel whose only dependency, a SearchFilterRepository, comes from the
 * scope; parameters passed by the caller are ignored.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.search.repository.SearchFilterRepository
import com.lorvarix.connect.rapide.search.viewmodel.VehicleSearchViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VehicleSearchViewModelFactory : (Scope, ParametersHolder) -> VehicleSearchViewModel {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): VehicleSearchViewModel = VehicleSearchViewModel(scope.get(SearchFilterRepository::class))
}
