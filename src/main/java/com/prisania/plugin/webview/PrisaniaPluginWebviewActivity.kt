/*
 * Shows an https page in an activity configured by intent extras: the URL, allowed domains for the
 * client, a user-agent suffix, the orientation, and whether the title bar shows. onCreate checks
 * the URL, sets up the network builder, attaches the web clients, applies WebView settings and
 * loads the page. onDestroy tells PluginWebViewUtil's callback that the view closed.
 */
package com.prisania.plugin.webview

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvitix.prisania.network.NetworkBuilder
import com.dalvitix.prisania.network.NetworkUtil

@Suppress("unused")
class PrisaniaPluginWebviewActivity : Activity() {
    private val TAG = "PrisaniaWebviewActivity"
    private var mTitleLayout: RelativeLayout? = null
    private var mTitleView: TextView? = null
    private var mBackView: ImageView? = null
    private var mWebView: WebView? = null

    /**
     * Set through setWebViewClient and setWebChromeClient. They take effect only if set before
     * onCreate assigns the clients; otherwise the lazy defaults are used.
     */
    private var mWebViewClient: PluginWebViewClient? = null
    private var mWebChromeClient: PluginWebviewChromeClient? = null
    private val mDefaultWebViewClient: PluginWebViewClient by lazy {
        PluginWebViewClient(this, mDomains)
    }
    private val mDefaultWebChromeClient: PluginWebviewChromeClient by lazy {
        PluginWebviewChromeClient(mTitleView)
    }

    /**
     * Read from the "valid_domains" extra on first use, which happens when the default client is
     * built in onCreate. A missing extra gives an empty array, leaving only the client's built-in
     * domains.
     */
    private val mDomains: Array<String> by lazy {
        intent.getStringArrayExtra("valid_domains") ?: arrayOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plugin_webview_layout)
        mTitleLayout =findViewById(R.id.title_layout)
        mTitleView = findViewById(R.id.title)
        mBackView = findViewById(R.id.back)
        mWebView = findViewById(R.id.webview)
        mBackView?.setOnClickListener {
            onBackPressed()
        }
        if (intent == null) {
            finish()
            return
        }
        var url = intent.getStringExtra("url")
        // A null url becomes an empty string, so the check below rejects both cases. That check
        // also lets the compiler treat url as non-null for startsWith.
        if (TextUtils.isEmpty(url)) {
            url = ""
        }
        if (url.isNullOrEmpty()) {
            Log.e(TAG, "url : $url is empty")
            finish()
            return
        }
        if (!url.startsWith("https://")) {
            Log.e(TAG, "url : $url is not https")
            finish()
            return
        }
        // Must come before loadUrl, because the client's getResponseByOkHttp takes its OkHttp
        // client from NetworkUtil as soon as the page requests resources.
        initNetwork()
        mWebView?.apply {
            webViewClient = mWebViewClient ?: mDefaultWebViewClient
            webChromeClient = mWebChromeClient ?: mDefaultWebChromeClient
        }
        val userAgent = intent.getStringExtra("userAgent")
        mWebView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            mediaPlaybackRequiresUserGesture = false
            textZoom = 100
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            // The extra is appended with no separator, so a caller wanting a space must include
            // it. A default ending in "Safari/537.36" plus " App/1.0" gives "Safari/537.36
            // App/1.0".
            var browserUserAgent = this.userAgentString
            if (userAgent != null) {
                browserUserAgent += userAgent
            }
            userAgentString = browserUserAgent
            supportZoom()
            setSupportZoom(true)
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        mWebView?.loadUrl(url)
        // orientation 1 forces landscape, and 0, which is also the default when the extra is
        // missing, forces portrait. Any other value keeps the current setting. showTitle defaults
        // to 1, which shows the title bar; any other value hides it.
        val orientation = intent.getIntExtra("orientation", 0)
        val showTitle = intent.getIntExtra("showTitle", 1)
        mTitleLayout?.visibility = if (showTitle == 1) View.VISIBLE else View.GONE
        val current = requestedOrientation
        if (orientation == 1 && current != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (orientation == 0 && current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * The callback is cleared after use, so it fires once per activity and is not held past it.
     */
    override fun onDestroy() {
        super.onDestroy()
        PluginWebViewUtil.mCallback?.onWebViewClose()
        PluginWebViewUtil.mCallback = null
    }

    fun setWebViewClient(webViewClient : PluginWebViewClient) {
        mWebViewClient = webViewClient
    }

    fun setWebChromeClient(webChromeClient: PluginWebviewChromeClient) {
        mWebChromeClient = webChromeClient
    }

    protected fun hideNavigationBar() {
        val flags = getFlags()
        window?.apply {
            decorView.systemUiVisibility = flags
            val lp = this.attributes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            attributes = lp
        }
    }

    private fun getFlags(): Int {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide navigation bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * Builds the network configuration with the application context, which outlives this activity.
     */
    fun initNetwork() {
        NetworkUtil.setNetworkBuilder(NetworkBuilder().setContent(applicationContext).build())
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
