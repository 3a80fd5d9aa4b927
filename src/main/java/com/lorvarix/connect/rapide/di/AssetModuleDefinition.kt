package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.home.ui.adapter.VehicleAdapter
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleGroupAdapter
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleSearchAdapter
import com.lorvarix.connect.rapide.search.repository.SearchFilterRepository
import com.lorvarix.connect.rapide.search.viewmodel.VehicleSearchViewModel
import com.lorvarix.connect.rapide.vehicle.network.VehicleAPIService
import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepository
import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepository
import com.lorvarix.connect.rapide.vehicle.viewmodel.NetworkUpdateViewModel
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleFilterViewModel
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleScopeProvider
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleViewModel
import com.lorvarix.connect.rapide.vehicledetails.network.VehicleDetailsAPIService
import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepository
import com.lorvarix.connect.rapide.vehicledetails.viewmodel.VehicleDetailsViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val assetModule = module {
    viewModel { VehicleViewModel(get(), get()) }
    viewModel { VehicleFilterViewModel(get()) }
    viewModel { VehicleDetailsViewModel(get()) }
    viewModel { NetworkUpdateViewModel(get(), get(), get(), get()) }
    // Declared single, so every consumer shares one VehicleScopeProvider and sees the same state.
    // The view models and factories here are created anew instead.
    single { VehicleScopeProvider() }

    // Each injection builds a new service. The "RetrofitAPI" qualifier picks one of several
    // Retrofit-typed definitions, and a missing name only fails when this is resolved.
    factory { VehicleAPIService(get(qualifier = named("RetrofitAPI"))) }
    factory { VehicleDetailsAPIService(get(qualifier = named("RetrofitAPI"))) }
    factory { VehicleRepository(get(), get(), get()) }
    factory { VehicleDetailsRepository(get()) }
    // Only the first argument is qualified. The other get() calls resolve by type alone.
    factory { NetworkUpdateRepository(get(qualifier = named("Encrypted")), get(), get()) }

    factory { providePersonAPIService(get()) }
    factory { provideLoginAPIService(get(qualifier = named("RetrofitOAUTH"))) }
    factory { SearchFilterRepository(get(qualifier = named("Encrypted")), get()) }

    viewModel { VehicleSearchViewModel(get()) }
    // Each screen gets a fresh adapter, built on the instance named "RetrofitImage".
    factory { VehicleSearchAdapter(get(qualifier = named("RetrofitImage"))) }
    factory { VehicleGroupAdapter(get(qualifier = named("RetrofitImage"))) }

    factory { VehicleAdapter(get(qualifier = named("RetrofitImage")), get()) }
}
