/*
 * Supplies a Koin definition that returns the dispatcher provider made by
 * provideCoroutineDispatcher, without reading anything from the scope or parameters.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CoroutineDispatcherDefinition :
  Function2<Scope, ParametersHolder, CoroutineDispatcherProvider> {
  override operator fun invoke(
    scope: Scope,
    parameters: ParametersHolder,
  ): CoroutineDispatcherProvider = provideCoroutineDispatcher()
}
