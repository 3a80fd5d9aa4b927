/*
 * Supplies a Koin definition that returns the Moshi instance built by provideMoshi.
 */
package com.lorvarix.connect.rapide.di

import com.squareup.moshi.Moshi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MoshiSingleDefinition : Function2<Scope, ParametersHolder, Moshi> {
  override operator fun invoke(
    scope: Scope,
    parameters: ParametersHolder,
  ): Moshi = provideMoshi()
}
