/*
 * Koin definition function that returns a Retrofit from provideRetrofitCWSAfterConfigChange,
 * resolving all three of its arguments by type from the scope; parameters are ignored.
 */
package com.lorvarix.connect.rapide.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object RetrofitCWSAfterConfigChangeFactory : (Scope, ParametersHolder) -> Retrofit {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): Retrofit =
        provideRetrofitCWSAfterConfigChange(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
