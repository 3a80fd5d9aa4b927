package com.lorvarix.connect.rapide.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

/**
 * Three dependencies resolve by type from the scope; injection parameters are never read.
 */
internal object RetrofitCWSAfterConfigChangeFactory : (Scope, ParametersHolder) -> Retrofit {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): Retrofit =
        provideRetrofitCWSAfterConfigChange(
            p1.get(),
            p1.get(),
            p1.get()
        )
}
