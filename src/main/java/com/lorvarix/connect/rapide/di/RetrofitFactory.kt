/*
 * Koin definition function that builds a Retrofit instance via provideRetrofit, resolving its
 * three arguments by type from the scope and ignoring parameters.
 */
package com.lorvarix.connect.rapide.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object RetrofitFactory : (Scope, ParametersHolder) -> Retrofit {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): Retrofit =
        provideRetrofit(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
