package com.prisania.plugin.webview

/**
 * Holds the callback that Unity sets to hear when the web page closes.
 */
object PluginWebViewUtil {
    @JvmField
    var mCallback: WebViewCloseCallback? = null

    interface WebViewCloseCallback {
        fun onWebViewClose()
    }
}
