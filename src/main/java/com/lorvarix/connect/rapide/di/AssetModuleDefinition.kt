/*
 * Registers the vehicle, vehicle-details, search and network-update dependencies with Koin as one
 * module declaration. View models are tied to the lifecycle of the screen that requests them, and
 * the scope provider is one shared instance. API services, repositories and adapters are factories
 * that build a new object on every lookup. Each creation lambda is a named value such as
 * VehicleViewModelFactory, or the result of a call such as VehicleDetailsAPIServiceFactory(), so
 * constructor arguments are chosen there. Koin resolves definitions only when an instance is
 * requested, so their order here does not matter.
 */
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
import org.koin.dsl.ModuleDeclaration

/**
 * As a lambda with a Module receiver, it registers nothing until it runs against a Module. The
 * login and person API services are built inline: the login service takes the Retrofit qualified
 * RetrofitOAUTH, while the person service takes whichever unqualified instance matches its
 * parameter type.
 */
val AssetModuleDeclaration: ModuleDeclaration = {
    viewModel<VehicleViewModel>(definition = VehicleViewModelFactory)
    viewModel<VehicleFilterViewModel>(definition = VehicleFilterViewModelFactory)
    viewModel<VehicleDetailsViewModel>(definition = VehicleDetailsViewModelFactory)
    viewModel<NetworkUpdateViewModel>(definition = NetworkUpdateViewModelFactory)
    single<VehicleScopeProvider>(definition = VehicleScopeProviderFactory)

    // Each injection builds a new service on the CWS Retrofit held by the CWSRetrofitWrapper.
    factory<VehicleAPIService>(definition = VehicleAPIServiceFactory)
    factory<VehicleDetailsAPIService>(definition = VehicleDetailsAPIServiceFactory())
    factory<VehicleRepository>(definition = VehicleRepositoryFactory)
    factory<VehicleDetailsRepository>(definition = VehicleDetailsRepositoryFactory())
    factory<NetworkUpdateRepository>(definition = NetworkUpdateRepositoryFactory)

    factory { providePersonAPIService(get()) }
    factory { provideLoginAPIService(get(qualifier = named("RetrofitOAUTH"))) }
    factory<SearchFilterRepository>(definition = SearchFilterRepositoryFactory())

    viewModel<VehicleSearchViewModel>(definition = VehicleSearchViewModelFactory)
    // Each screen gets a fresh adapter, built from the parameters it passes.
    factory<VehicleSearchAdapter>(definition = VehicleSearchAdapterFactory)
    factory<VehicleGroupAdapter>(definition = VehicleGroupAdapterFactory)

    factory<VehicleAdapter>(definition = VehicleAdapterFactory())
}
