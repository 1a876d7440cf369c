package com.dalvitix.prisania.network

import android.content.Context

/**
 * Settings of the shared HTTP client; hand it to NetworkUtil.setNetworkBuilder.
 */
class NetworkBuilder {
    var context: Context? = null
        private set
    var debug = false
        private set
    var baseUrl: String? = null
        private set

    fun setContent(context: Context?): NetworkBuilder {
        this.context = context
        return this
    }

    /** A debug client logs each request and its response code. */
    fun isDebug(debug: Boolean): NetworkBuilder {
        this.debug = debug
        return this
    }

    fun baseUrl(baseUrl: String?): NetworkBuilder {
        this.baseUrl = baseUrl
        return this
    }

    fun build(): NetworkBuilder = this
}
