/*
 * Koin definition that returns a new UserSettings on each call. It is registered as a single, so
 * Koin calls it once.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.settings.UserSettings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UserSettingsFactory : Function2<Scope, ParametersHolder, UserSettings> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserSettings {
        return UserSettings()
    }

}
