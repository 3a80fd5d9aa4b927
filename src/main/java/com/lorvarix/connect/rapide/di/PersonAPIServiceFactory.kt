/*
 * Koin definition for the person API service. Its one dependency is resolved from the scope by
 * type, with no qualifier.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.login.network.PersonAPIService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

public class PersonAPIServiceFactory : Function2<Scope, ParametersHolder, PersonAPIService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PersonAPIService {
        return providePersonAPIService(scope.get())
    }

}
