/*
 * Koin definition function that builds the CWS Retrofit wrapper by handing one dependency,
 * resolved by type from the scope, to provideCWSRetrofitWrapper; parameters are ignored.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.base.CWSRetrofitWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CWSRetrofitWrapperFactory : (Scope, ParametersHolder) -> CWSRetrofitWrapper {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): CWSRetrofitWrapper =
        provideCWSRetrofitWrapper(
            scope.get()
        )
}
