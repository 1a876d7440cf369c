package com.prisania.plugin.webview

object WebViewConstant {
    /** The app's own domains, trusted beside those a caller passes in. */
    @JvmStatic
    fun VALID_DOMAINS(): Array<String> = arrayOf(
        "vendor.example",
        "studio.example"
    )
}
