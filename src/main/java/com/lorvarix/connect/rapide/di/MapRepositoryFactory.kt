/*
 * Koin definition function that builds MapRepositoryImpl from two dependencies resolved by type
 * and returns it as MapRepository, matching MapModule's factory; parameters are ignored.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.home.ui.repository.MapRepository
import com.lorvarix.connect.rapide.home.ui.repository.MapRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MapRepositoryFactory : (Scope, ParametersHolder) -> MapRepository {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): MapRepository =
        MapRepositoryImpl(
            scope.get(),
            scope.get()
        )
}
