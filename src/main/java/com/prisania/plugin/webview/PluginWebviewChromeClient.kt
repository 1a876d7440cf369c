package com.prisania.plugin.webview

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView

/**
 * Shows the page's title in the title bar.
 */
open class PluginWebviewChromeClient(private val titleView: TextView?) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        titleView?.text = title
    }
}
