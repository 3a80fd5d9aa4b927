package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.login.network.LoginAPIService
import com.lorvarix.connect.rapide.login.network.PersonAPIService
import com.lorvarix.connect.rapide.login.repository.LoginRepository
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object LoginModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            // Only the second argument is the "Encrypted" binding; the rest resolve by type, so
            // callers pass no parameters.
            viewModel { LoginViewModel(get(), get(named("Encrypted")), get(), get(), get(), get()) }
            // All three dependencies resolve by type.
            factory { provideLoginRepository(get(), get(), get()) }

            factory<LoginAPIService> { provideLoginAPIService(get(named("RetrofitOAUTH"))) }
            factory<PersonAPIService> { providePersonAPIService(get()) }
        }
    }
}
