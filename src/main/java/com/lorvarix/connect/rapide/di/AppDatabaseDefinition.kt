/*
 * Supplies a Koin definition that takes Context and Moshi from the Koin scope and passes them to
 * provideDatabase to build the Room database.
 */
package com.lorvarix.connect.rapide.di

import android.content.Context
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.squareup.moshi.Moshi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppDatabaseDefinition : Function2<Scope, ParametersHolder, AppDatabase> {
  override operator fun invoke(
    scope: Scope,
    parameters: ParametersHolder,
  ): AppDatabase =
    scope.get<Context>().let { context ->
      scope.get<Moshi>().let { moshi ->
        provideDatabase(context, moshi)
      }
    }
}
