package com.lorvarix.connect.rapide.common.interceptor

import android.content.Context
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.common.exception.NetworkConnectionException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails a request before it is sent when the device has no connection.
 */
class NetworkInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!Utils.isConnected(context)) throw NetworkConnectionException()
        return chain.proceed(chain.request())
    }
}
