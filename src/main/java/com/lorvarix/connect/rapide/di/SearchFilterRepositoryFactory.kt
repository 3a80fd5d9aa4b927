/*
 * Koin definition for the search filter repository. Its single argument comes from the scope by
 * inferred type, and the injection parameters go unused.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.search.repository.SearchFilterRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SearchFilterRepositoryFactory : Function2<Scope, ParametersHolder, SearchFilterRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SearchFilterRepository {
        return provideSearchFilterRepository(scope.get())
    }

}
