/*
 * Registers the login view model, repository and API services with Koin.
 */
package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.ModuleDeclaration

val LoginModuleDeclaration: ModuleDeclaration = {
    viewModel {
        // Arguments resolve by type, except the second, which comes from the definition qualified
        // Encrypted; a missing definition fails only when the view model is created.
        LoginViewModel(
            get(),
            get(qualifier = named("Encrypted")),
            get(),
            get(),
            get(),
            get()
        )
    }
    factory { provideLoginRepository(get(), get(), get()) }
    factory { provideLoginAPIService(get(qualifier = named("RetrofitOAUTH"))) }
    factory { providePersonAPIService(get()) }
}
