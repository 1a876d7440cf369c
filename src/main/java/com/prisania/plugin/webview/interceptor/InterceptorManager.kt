package com.prisania.plugin.webview.interceptor

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView

/**
 * Lets the interceptors take a URL load before the WebView does; the first that takes it wins.
 */
class InterceptorManager {
    private val interceptors: List<(WebView?, String) -> Boolean> = listOf(::openAppLink)

    fun processInterceptors(view: WebView?, url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return interceptors.any { it(view, url) }
    }

    /** A URL that is not http(s), such as weixin:// or tel:, goes to the app that handles it. */
    private fun openAppLink(view: WebView?, url: String): Boolean {
        val scheme = Uri.parse(url).scheme
        if (scheme == "http" || scheme == "https") {
            return false
        }
        try {
            view?.context?.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            Log.e("InterceptorManager", "no app for $url", e)
        }
        return true
    }
}
