package com.lorvarix.connect.rapide.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

/**
 * Parameters are ignored; all three provideRetrofit arguments come from the scope by type.
 */
internal object RetrofitFactory : (Scope, ParametersHolder) -> Retrofit {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): Retrofit =
        provideRetrofit(
            p1.get(),
            p1.get(),
            p1.get()
        )
}
