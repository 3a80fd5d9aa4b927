/*
 * Supplies a Koin definition that returns a default EnvironmentConfiguration from
 * provideEnvironmentConfigurations, without reading the scope or parameters.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EnvironmentConfigurationDefinition :
  Function2<Scope, ParametersHolder, EnvironmentConfiguration> {
  override operator fun invoke(
    scope: Scope,
    parameters: ParametersHolder,
  ): EnvironmentConfiguration = provideEnvironmentConfigurations()
}
