/*
 * Registers app-wide singletons in a Koin module: JSON handling, coroutine scope and dispatchers,
 * database, two preference stores, interceptors, user settings and environment configuration. Koin
 * builds each one from its definition the first time it is requested and reuses it after that.
 */
package com.lorvarix.connect.rapide.di

import android.content.SharedPreferences
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import com.lorvarix.connect.rapide.coroutines.AppCoroutineScope
import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.settings.UserSettings
import com.lorvarix.connect.rapide.common.interceptor.AuthInterceptor
import com.lorvarix.connect.rapide.common.interceptor.NetworkInterceptor
import com.squareup.moshi.Moshi
import org.koin.core.module.Module
import org.koin.core.qualifier.named

object ApplicationModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.apply {
            single<Moshi>(definition = MoshiSingleDefinition)

            single<AppCoroutineScope>(definition = AppCoroutineScopeDefinition)

            single<CoroutineDispatcherProvider>(definition = CoroutineDispatcherDefinition)

            single<AppDatabase>(definition = AppDatabaseDefinition)

            single<SharedPreferences>(definition = SharedPreferencesDefinition)

            // This binding has the same SharedPreferences type as the one above, and only the
            // Encrypted qualifier tells them apart, so callers must ask for named("Encrypted") to
            // get this store.
            single<SharedPreferences>(named("Encrypted"), definition = EncryptedPreferencesDefinition)

            // The factory object is created once here, and single invokes it at most once, so
            // every consumer shares one interceptor.
            single<AuthInterceptor>(definition = AuthInterceptorFactory())

            single<NetworkInterceptor>(definition = NetworkInterceptorFactory())

            single<UserSettings>(definition = UserSettingsFactory())

            single<EnvironmentConfiguration>(definition = EnvironmentConfigurationDefinition)
        }

    }
}
