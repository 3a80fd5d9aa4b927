package com.lorvarix.connect.rapide.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * All three client dependencies resolve by type from the scope; injection parameters are ignored.
 */
internal object OkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): OkHttpClient =
        provideDefaultOkHttpClient(
            p1.get(),
            p1.get(),
            p1.get()
        )
}
