/*
 * Koin definition that builds a NetworkInterceptor from the Android context that Koin holds.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.common.interceptor.NetworkInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NetworkInterceptorFactory : Function2<Scope, ParametersHolder, NetworkInterceptor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NetworkInterceptor {
        // androidContext() throws unless a context was supplied when Koin was started.
        return NetworkInterceptor(scope.androidContext())
    }

}
