/*
 * Koin definition function that builds a Retrofit instance via provideRetrofitOauth, resolving its
 * three arguments by type from the scope; parameters are ignored.
 */
package com.lorvarix.connect.rapide.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object RetrofitOauthFactory : (Scope, ParametersHolder) -> Retrofit {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): Retrofit =
        provideRetrofitOauth(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
