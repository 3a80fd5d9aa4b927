package com.lorvarix.connect.rapide.di

import com.lorvarix.connect.rapide.base.CWSRetrofitWrapper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import retrofit2.Retrofit

/**
 * The network definitions of networkModule(): the Moshi Retrofits for the CWS and OAuth services,
 * on one client with the auth and network interceptors.
 */
internal object NetworkModuleDeclaration : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single<HttpLoggingInterceptor>(definition = HttpLoggingInterceptorFactory)
            single<OkHttpClient>(definition = OkHttpClientFactory)
            single<Retrofit>(definition = RetrofitFactory)
            single<Retrofit>(named("RetrofitOAUTH"), definition = RetrofitOauthFactory)
            factory<Retrofit>(named("RetrofitCWSConfigChange"), definition = RetrofitCWSAfterConfigChangeFactory)
            single<CWSRetrofitWrapper>(definition = CWSRetrofitWrapperFactory)
        }
    }
}
