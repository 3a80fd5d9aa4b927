/*
 * Koin definition function that builds MapStateManager from the Android context and the binding
 * named "Encrypted", the same inputs MapModule's factory uses.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.home.ui.model.MapStateManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MapStateManagerFactory : (Scope, ParametersHolder) -> MapStateManager {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): MapStateManager =
        provideMapStateManager(
            scope.androidContext(),
            scope.get(named("Encrypted"))
        )
}
