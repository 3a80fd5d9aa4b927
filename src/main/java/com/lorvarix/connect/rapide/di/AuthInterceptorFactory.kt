/*
 * Koin definition that builds an AuthInterceptor with no dependencies and ignores both the scope
 * and the injection parameters.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.common.interceptor.AuthInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AuthInterceptorFactory : Function2<Scope, ParametersHolder, AuthInterceptor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthInterceptor {
        return AuthInterceptor()
    }

}
