/*
 * Supplies a Koin definition that builds a new AppCoroutineScope on each call, ignoring the scope
 * and parameters it receives.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.coroutines.AppCoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppCoroutineScopeDefinition : Function2<Scope, ParametersHolder, AppCoroutineScope> {
  override operator fun invoke(
    scope: Scope,
    parameters: ParametersHolder,
  ): AppCoroutineScope = AppCoroutineScope()
}
