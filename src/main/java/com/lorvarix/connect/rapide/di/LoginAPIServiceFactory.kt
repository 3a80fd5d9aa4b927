/*
 * Koin definition that builds the login API service from whatever the scope binds under the
 * RetrofitOAUTH qualifier.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.login.network.LoginAPIService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

public class LoginAPIServiceFactory : Function2<Scope, ParametersHolder, LoginAPIService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoginAPIService {
        // The lookup fails if nothing is registered under that qualifier.
        return provideLoginAPIService(scope.get(named("RetrofitOAUTH")))
    }

}
