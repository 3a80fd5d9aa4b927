/*
 * Koin definition function that creates the default OkHttpClient by resolving three dependencies
 * by type from the scope and passing them to provideDefaultOkHttpClient.
 */
package com.lorvarix.connect.rapide.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): OkHttpClient =
        provideDefaultOkHttpClient(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
