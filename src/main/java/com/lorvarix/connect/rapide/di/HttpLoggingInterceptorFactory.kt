/*
 * Koin definition function for the HTTP logging interceptor; it resolves nothing from the scope,
 * ignores parameters and delegates entirely to provideHttpLoggingInterceptor.
 */
package com.lorvarix.connect.rapide.di

import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HttpLoggingInterceptorFactory : (Scope, ParametersHolder) -> HttpLoggingInterceptor {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): HttpLoggingInterceptor =
        provideHttpLoggingInterceptor()
}
