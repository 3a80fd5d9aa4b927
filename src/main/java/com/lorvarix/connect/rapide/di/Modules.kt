/*
 * Declares the Koin modules and the provider functions that build the app's shared services:
 * Moshi, the OkHttp client, Retrofit instances, the Room database, plain and encrypted
 * preferences, API services and repositories. The Definition objects in this package call some of
 * these functions and pull their inputs from the Koin scope, so each provider gets its
 * dependencies as plain arguments. Data flows upward through them. Moshi and the OkHttpClient feed
 * the Retrofit builders, and Retrofit feeds the API services, either directly or through
 * CWSRetrofitWrapper. The API services, AppDatabase and SharedPreferences then feed the
 * repositories.
 */
package com.lorvarix.connect.rapide.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.lorvarix.connect.rapide.base.CWSRetrofitWrapper
import com.lorvarix.connect.rapide.common.interceptor.AuthInterceptor
import com.lorvarix.connect.rapide.common.interceptor.NetworkInterceptor
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.database.Migrations
import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.coroutines.DispatcherProvider
import com.lorvarix.connect.rapide.home.ui.model.MapStateManager
import com.lorvarix.connect.rapide.login.network.LoginAPIService
import com.lorvarix.connect.rapide.login.network.PersonAPIService
import com.lorvarix.connect.rapide.login.repository.LoginRepository
import com.lorvarix.connect.rapide.login.repository.LoginRepositoryImpl
import com.lorvarix.connect.rapide.search.repository.SearchFilterRepository
import com.lorvarix.connect.rapide.search.repository.SearchFilterRepositoryImpl
import com.lorvarix.connect.rapide.util.Logger
import com.lorvarix.connect.rapide.vehicle.network.VehicleAPIService
import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepository
import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepositoryImpl
import com.lorvarix.connect.rapide.vehicledetails.network.VehicleDetailsAPIService
import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepository
import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepositoryImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Definitions in this module are created lazily on first request, not when Koin starts.
 */
val applicationModule: Module =
  module(
    createdAtStart = false,
    moduleDeclaration = ApplicationModuleDefinition,
  )

/**
 * With override = true its definitions replace any already registered for the same type, so the
 * last module loaded wins.
 */
val mapModule: Module =
  module(
    createdAtStart = false,
    override = true,
    moduleDeclaration = MapModule,
  )

val loginModule: Module =
  module(
    createdAtStart = false,
    moduleDeclaration = LoginModuleDeclaration,
  )

val assetModule: Module =
  module(
    createdAtStart = false,
    moduleDeclaration = AssetModuleDeclaration,
  )

/**
 * Being a function, every call returns a new Module. Because override = true, loading it again
 * replaces the network definitions already registered.
 */
fun networkModule(): Module =
  module(
    createdAtStart = false,
    override = true,
    moduleDeclaration = NetworkModuleDeclaration,
  )

/**
 * KotlinJsonAdapterFactory builds reflection-based adapters, so Kotlin classes get nullability and
 * default parameter values respected without generated adapters.
 */
fun provideMoshi(): Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

/**
 * The logging level is left at the library default.
 */
fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor()

/**
 * Application interceptors run in the order they are added. The auth interceptor runs first, then
 * the network one, and logging sees the request after both have handled it. Only the read timeout
 * is changed; the other timeouts keep OkHttp defaults.
 */
fun provideDefaultOkHttpClient(
  loggingInterceptor: HttpLoggingInterceptor,
  authInterceptor: AuthInterceptor,
  networkInterceptor: NetworkInterceptor,
): OkHttpClient =
  OkHttpClient.Builder()
    .addInterceptor(authInterceptor)
    .addInterceptor(networkInterceptor)
    .addInterceptor(loggingInterceptor)
    .readTimeout(30L, TimeUnit.SECONDS)
    .build()

/**
 * Builds the Retrofit for the CWS service. Retrofit's baseUrl requires a trailing slash, so a
 * configured URL without one makes build fail with an exception.
 */
fun provideRetrofit(
  client: OkHttpClient,
  moshi: Moshi,
  environmentConfiguration: EnvironmentConfiguration,
): Retrofit {
  // The safe-call chain yields null if serviceConfigs or cwsService is missing. Null and "" both
  // fall back to the built-in URL, while a blank string like " " is passed through unchanged.
  val cwsUrl = environmentConfiguration.serviceConfigs?.cwsService?.url

  val cwsUrlString =
    if (cwsUrl.isNullOrEmpty()) {
      Logger.i(
        "MConnect",
        "provideRetrofit: Can't get CWS service URL from config, using default instead",
      )
      "https://api.fleet.example/connect-webservices/services/public/"
    } else {
      cwsUrl
    }

  return Retrofit.Builder()
    .baseUrl(cwsUrlString)
    .client(client)
    .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
    .build()
}

/**
 * Builds a separate Retrofit for the auth host, sharing the same client and Moshi as the CWS one.
 * The same trailing-slash rule and null/empty fallback apply.
 */
fun provideRetrofitOauth(
  client: OkHttpClient,
  moshi: Moshi,
  environmentConfiguration: EnvironmentConfiguration,
): Retrofit {
  val oauthUrl = environmentConfiguration.serviceConfigs?.authService?.oauthUrl

  val oauthUrlString =
    if (oauthUrl.isNullOrEmpty()) {
      Logger.i(
        "MConnect",
        "provideRetrofitOauth: Can't get AUTH service URL from config, using default instead",
      )
      "https://auth.fleet.example/"
    } else {
      oauthUrl
    }

  return Retrofit.Builder()
    .baseUrl(oauthUrlString)
    .client(client)
    .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
    .build()
}

/**
 * Built the same way as provideRetrofit, apart from its log text. Every call reads the
 * configuration again and returns a new Retrofit.
 */
fun provideRetrofitCWSAfterConfigChange(
  client: OkHttpClient,
  moshi: Moshi,
  environmentConfiguration: EnvironmentConfiguration,
): Retrofit {
  val cwsUrl = environmentConfiguration.serviceConfigs?.cwsService?.url

  val cwsUrlString =
    if (cwsUrl.isNullOrEmpty()) {
      Logger.i(
        "MConnect",
        "provideRetrofitCWSAfterConfigChange: Can't get CWS service URL from config, using default instead",
      )
      "https://api.fleet.example/connect-webservices/services/public/"
    } else {
      cwsUrl
    }

  return Retrofit.Builder()
    .baseUrl(cwsUrlString)
    .client(client)
    .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
    .build()
}

fun provideCoroutineDispatcher(): CoroutineDispatcherProvider {
  return DispatcherProvider()
}

/**
 * Retrofit.create returns a proxy that implements the interface's annotated methods. The Retrofit
 * passed in decides which host those calls reach.
 */
fun provideLoginAPIService(retrofitLogin: Retrofit): LoginAPIService =
  retrofitLogin.create(LoginAPIService::class.java)

fun providePersonAPIService(retrofit: Retrofit): PersonAPIService =
  retrofit.create(PersonAPIService::class.java)

fun provideLoginRepository(
  loginAPIService: LoginAPIService,
  personAPIService: PersonAPIService,
  appDatabase: AppDatabase,
): LoginRepository {
  return LoginRepositoryImpl(loginAPIService, personAPIService, appDatabase)
}

/**
 * The migrations cover 1→2 and 7→10, and fallbackToDestructiveMigration drops and recreates the
 * database on any other upgrade. For example, a version-3 database opened at version 10 loses its
 * data. After building, the Moshi instance is stored on AppDatabase, so it is set only once this
 * has run, and each call overwrites it.
 */
fun provideDatabase(
  context: Context,
  moshi: Moshi,
): AppDatabase {
  return Room.databaseBuilder(context, AppDatabase::class.java, "mconnect")
    .addMigrations(
      Migrations.MIGRATION_1_2,
      Migrations.MIGRATION_7_8,
      Migrations.MIGRATION_8_9,
      Migrations.MIGRATION_9_10,
    )
    .fallbackToDestructiveMigration()
    .build()
    .also { AppDatabase.moshi = moshi }
}

fun provideSharedPreference(androidContext: Context): SharedPreferences {
  // MODE_PRIVATE restricts the preferences file to this app's user ID.
  return androidContext.getSharedPreferences(
    "Lorvarix_Prefs",
    Context.MODE_PRIVATE,
  )
}

fun provideEncryptedPreference(androidContext: Context): SharedPreferences {
  // getOrCreate reuses the AES-256-GCM master key in the Android Keystore if it already exists, so
  // earlier encrypted values stay readable.
  val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
  // Keys use deterministic AES-256-SIV so that the same name always encrypts the same way and
  // lookups work. Values use AES-256-GCM.
  return EncryptedSharedPreferences.create(
    "Lorvarix_Encrypted_Prefs",
    masterKeyAlias,
    androidContext,
    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
  )
}

fun provideVehicleAPIService(retrofitWrapper: CWSRetrofitWrapper): VehicleAPIService {
  // cwsRetrofit is read when this runs, so whatever Retrofit the wrapper holds at that moment
  // decides the host.
  return retrofitWrapper.cwsRetrofit.create(VehicleAPIService::class.java)
}

fun provideVehicleDetailAPIService(retrofitWrapper: CWSRetrofitWrapper): VehicleDetailsAPIService {
  return retrofitWrapper.cwsRetrofit.create(VehicleDetailsAPIService::class.java)
}

/**
 * The SharedPreferences argument is whichever instance the caller resolves, plain or encrypted.
 */
fun provideVehicleDetailsRepository(
  vehicleDetailsAPIService: VehicleDetailsAPIService,
  prefs: SharedPreferences,
  appDatabase: AppDatabase,
): VehicleDetailsRepository {
  return VehicleDetailsRepositoryImpl(vehicleDetailsAPIService, prefs, appDatabase)
}

fun provideNetworkUpdateRepository(
  context: Context,
  appDatabase: AppDatabase,
  vehicleAPIService: VehicleAPIService,
): NetworkUpdateRepository {
  return NetworkUpdateRepositoryImpl(context, appDatabase, vehicleAPIService)
}

fun provideSearchFilterRepository(appDatabase: AppDatabase): SearchFilterRepository {
  return SearchFilterRepositoryImpl(appDatabase)
}

fun provideMapStateManager(
  context: Context,
  prefs: SharedPreferences,
): MapStateManager {
  return MapStateManager(context, prefs)
}

fun provideEnvironmentConfigurations(): EnvironmentConfiguration {
  return EnvironmentConfiguration()
}

fun provideCWSRetrofitWrapper(retrofit: Retrofit): CWSRetrofitWrapper {
  return CWSRetrofitWrapper(retrofit)
}
