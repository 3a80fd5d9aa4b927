/*
 * Declares a Koin module for the HTTP stack: one logging interceptor feeds one shared
 * OkHttpClient, which backs two singleton Retrofit instances, the unqualified one on BASE_URL_RT
 * and one named RetrofitOAUTH on BASE_URL. A CWSRetrofitWrapper singleton is built from a
 * Koin-resolved argument. A separate factory builds a fresh client and Retrofit on every request,
 * adding a bearer Authorization header from its parameters.
 */
package com.lorvarix.connect.rapide.di

import com.google.gson.Gson
import com.lorvarix.connect.rapide.BuildConfig
import com.lorvarix.connect.rapide.base.CWSRetrofitWrapper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun buildConfigNetworkModule() = module {

    single<HttpLoggingInterceptor> {
        HttpLoggingInterceptor().apply {
            // The level comes from BuildConfig, so verbosity is fixed per build variant, not at
            // runtime.
            level = BuildConfig.NETWORK_LOGGING_LEVEL
        }
    }

    single<OkHttpClient> {
        val logger = get<HttpLoggingInterceptor>()

        OkHttpClient.Builder()
            .addInterceptor(logger)
            .build()
    }

    single<Retrofit> {
        val baseUrl = BuildConfig.BASE_URL_RT
        val okHttpClient = get<OkHttpClient>()
        val gson = Gson()
        val converterFactory = GsonConverterFactory.create(gson)

        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(converterFactory)
            .build()
    }

    single<Retrofit>(qualifier = named("RetrofitOAUTH")) {
        val baseUrl = BuildConfig.BASE_URL
        val okHttpClient = get<OkHttpClient>()
        val gson = Gson()
        val converterFactory = GsonConverterFactory.create(gson)

        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(converterFactory)
            .build()
    }

    single<CWSRetrofitWrapper> {
        // get() resolves by type with no qualifier, so the named definitions in this module are
        // not chosen.
        CWSRetrofitWrapper(get())
    }

    // New instance per request, built from the given access token and web services URL
    factory<Retrofit>(qualifier = named("RetrofitCWSConfigChange")) { (accessToken: String, webServicesUrl: String?) ->
        var bearerToken = "BEARER $accessToken"
        var baseUrl: String? = "https://qa.fleet.example/api/"

        // The closure captures the var bearerToken and reads it as each request runs. The logger
        // is added first, so it logs the request before the Authorization header is attached.
        val client = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = BuildConfig.NETWORK_LOGGING_LEVEL
            })
            .addInterceptor(
                Interceptor { chain ->
                    val request = chain.request()
                        .newBuilder()
                        .addHeader("Authorization", bearerToken)
                        .build()
                    chain.proceed(request)

                }
            )
            .build()
        // A null webServicesUrl falls back to the literal in the builder below, and Retrofit
        // rejects a base URL whose path does not end in a slash.
        baseUrl = webServicesUrl
        bearerToken = "BEARER $accessToken"

        val gson = Gson()
        val converterFactory = GsonConverterFactory.create(gson)

        Retrofit.Builder()
            .baseUrl(baseUrl ?: "https://qa.fleet.example/api/")
            .client(client)
            .addConverterFactory(converterFactory)
            .build()

    }
}
