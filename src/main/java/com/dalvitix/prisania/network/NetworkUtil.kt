/*
 * Holds one OkHttp client, built on first use from the last NetworkBuilder set. setNetworkBuilder
 * drops the cached client, so the next getHttpClient call builds a new one. Both methods lock the
 * object, so concurrent first calls build only one client.
 */
package com.dalvitix.prisania.network

import android.util.Log
import okhttp3.OkHttpClient

/**
 * The app's shared OkHttp client, built from the builder last set.
 */
object NetworkUtil {
    private const val TAG = "NetworkUtil"
    private var networkBuilder = NetworkBuilder()
    private var httpClient: OkHttpClient? = null

    @Synchronized
    fun setNetworkBuilder(builder: NetworkBuilder) {
        networkBuilder = builder
        httpClient = null
    }

    @Synchronized
    fun getHttpClient(): OkHttpClient {
        return httpClient ?: createClient(networkBuilder).also { httpClient = it }
    }

    private fun createClient(builder: NetworkBuilder): OkHttpClient {
        // Redirects are not followed, so a 3xx response reaches the caller as it is.
        val clientBuilder = OkHttpClient.Builder().followRedirects(false)
        if (builder.debug) {
            clientBuilder.addInterceptor { chain ->
                val request = chain.request()
                Log.d(TAG, "--> ${request.method} ${request.url}")
                val response = chain.proceed(request)
                Log.d(TAG, "<-- ${response.code} ${request.url}")
                response
            }
        }
        return clientBuilder.build()
    }
}
