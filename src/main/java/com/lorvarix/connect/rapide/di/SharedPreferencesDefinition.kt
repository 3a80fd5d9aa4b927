/*
 * Supplies a Koin definition that opens the plain, private SharedPreferences using the Android
 * context Koin was started with.
 */
package com.lorvarix.connect.rapide.di

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharedPreferencesDefinition : Function2<Scope, ParametersHolder, SharedPreferences> {
  override operator fun invoke(
    scope: Scope,
    parameters: ParametersHolder,
  ): SharedPreferences = provideSharedPreference(scope.androidContext())
}
