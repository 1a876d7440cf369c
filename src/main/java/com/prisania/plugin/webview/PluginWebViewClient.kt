/*
 * Acts as the WebView client for the plugin activity. It collects a set of allowed domains,
 * cancels loading on any SSL error, routes URL navigations through an InterceptorManager, and
 * fetches plain GET resources itself with the shared OkHttp client. shouldInterceptRequest asks
 * shouldIntercept whether a request is an http or https GET. If it is, the request goes to
 * getResponseByOkHttp, which turns a 200 OkHttp response into a WebResourceResponse. A null result
 * there lets WebView load the resource on its own. The activity passed in is the one finished when
 * the SSL dialog is confirmed.
 */
package com.prisania.plugin.webview

import android.app.Activity
import android.app.AlertDialog
import android.net.http.SslCertificate
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import com.dalvitix.prisania.network.NetworkUtil
import com.prisania.plugin.webview.interceptor.InterceptorManager
import okhttp3.Request
import java.nio.charset.Charset
import java.security.cert.X509Certificate

class PluginWebViewClient(
    val activity: Activity?,
    validDomains: Array<String>?
) : WebViewClientCompat() {
    /**
     * Holds the constructor domains plus WebViewConstant.VALID_DOMAINS(). Because it is a set, a
     * domain given by both sources is kept once.
     */
    private val mValidDomains = hashSetOf<String>()
    /**
     * Built on the first call to shouldOverrideUrlLoading.
     */
    private val interceptorManager: InterceptorManager by lazy {
        InterceptorManager()
    }

    init {
        if (!validDomains.isNullOrEmpty()) {
            mValidDomains.addAll(validDomains)
        }
        mValidDomains.addAll(WebViewConstant.VALID_DOMAINS())
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    /**
     * Every SSL error, whatever its type, goes to showExitDialog. The handler stays pending until
     * the user confirms there, so the load is neither continued nor cancelled before that.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError?) {
        showExitDialog(view, handler)
    }

    /**
     * WebView calls this off the UI thread, so the blocking OkHttp call in getResponseByOkHttp
     * does not stall the UI.
     */
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (shouldIntercept(request)) {
            return getResponseByOkHttp(request)
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * A true result from the interceptors means the URL was handled and WebView does not load it.
     * Otherwise the default decision applies.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (interceptorManager.processInterceptors(view, url)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun showSslErrorDialog(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError,
        isCertificationValid: Boolean
    ) {
        val dialogBuilder = AlertDialog.Builder(activity ?: view.context)
        val message = getErrorMessageString(error)
        dialogBuilder.setTitle("SSL Certificate Error")
        dialogBuilder.setMessage(message)
        if (isCertificationValid) {
            dialogBuilder.setPositiveButton("continue") { dialog, which ->
                handler.proceed()
            }
        }
        dialogBuilder.setNegativeButton("cancel") { dialog, which ->
            handler.cancel()
            if (!isCertificationValid) {
                activity?.finish()
            }
        }
        val dialog = dialogBuilder.create()
        dialog.show()
        if (!isCertificationValid) {
            Log.e("PluginWebViewClient", "ssl error: $message")
        }
    }

    private fun isCertificationValid(certificate: SslCertificate?): Boolean {
        if (certificate == null) {
            return false
        }
        val x500Name = certificate.issuedTo ?: return false
        val dName = x500Name.dName
        val cName = x500Name.cName
        var valid = false
        for (domain in mValidDomains) {
            if (dName!!.contains(domain) || cName!!.contains(domain)) {
                valid = true
                break
            }
        }
        return valid
    }

    private fun isX509CertificateValid(x509Certificate: X509Certificate?): Boolean {
        if (x509Certificate == null) {
            return false
        }
        val subDNName = x509Certificate.subjectDN.name
        val issuerDNName = x509Certificate.issuerDN.name
        var valid = false
        for (domain in mValidDomains) {
            if (subDNName!!.contains(domain) || issuerDNName!!.contains(domain)) {
                valid = true
                break
            }
        }
        return valid
    }

    /**
     * The dialog uses the given activity, or the WebView's context when the activity is null. Its
     * only button cancels the SSL load and finishes the activity if one was given; with a null
     * activity only the load is cancelled.
     */
    private fun showExitDialog(webView: WebView, handler: SslErrorHandler) {
        val dialogBuilder = AlertDialog.Builder(activity ?: webView.context)
        dialogBuilder.setTitle("证书异常")
        dialogBuilder.setMessage("当前网站证书异常，为了您的安全，将禁止访问此网站。")
        dialogBuilder.setNegativeButton("确认") { dialog, which ->
            handler.cancel()
            activity?.finish()
        }
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    companion object {


        private fun getErrorMessageString(error: SslError): String {
            val message = StringBuilder()
            when (error.primaryError) {
                SslError.SSL_DATE_INVALID -> {
                    message.append("The date of the certificate is invalid")
                }
                SslError.SSL_EXPIRED -> {
                    message.append("The certificate has expired.")
                }
                SslError.SSL_IDMISMATCH -> {
                    message.append("The certificate Hostname mismatch.")
                }
                SslError.SSL_NOTYETVALID -> {
                    message.append("The certificate is not yet valid.")
                }
                SslError.SSL_UNTRUSTED -> {
                    message.append("The certificate authority is not trusted.")
                }
                SslError.SSL_INVALID -> {
                    message.append("A generic error occurred")
                }

                else -> {
                    message.append("A generic error occurred")
                }
            }
            message.append(" Do you want to continue anyway?")
            return message.toString()
        }
    }

    /**
     * The returns inside the apply blocks leave this function directly. A null request, a null
     * url, or a scheme other than http or https falls through to false. For http(s), only an exact
     * "GET" method qualifies, so a POST stays with WebView.
     */
    private fun shouldIntercept(request: WebResourceRequest?) : Boolean {
        request ?.apply {
            url ?.apply {
                if (scheme == "https" || scheme == "http") {
                    return method == "GET"
                }
            }
        }
        return false
    }

    /**
     * Rebuilds the request for OkHttp with the same URL, method and headers, and sends it
     * synchronously through NetworkUtil.getHttpClient(). A null request, a missing body or any
     * exception yields null, and WebView then loads the resource by itself.
     */
    private fun getResponseByOkHttp(request: WebResourceRequest?) : WebResourceResponse? {
        request ?: return null
        try {
            val url = request.url.toString()
            val req = Request.Builder()
                .url(url)
                .method(request.method, null)
            if (request.requestHeaders.isNotEmpty()) {
                request.requestHeaders.forEach {
                    req.addHeader(it.key, it.value)
                }
            }
            val response = NetworkUtil.getHttpClient().newCall(req.build()).execute()
            val code = response.code
            // Any other code, redirects included, returns null so WebView refetches the request
            // itself. The unused response is closed, which frees its connection.
            if (code != 200) {
                response.close()
                return null
            }
            // Inside this block, contentType() and byteStream() belong to the body. The byte
            // stream is handed to WebView, which reads it as the page consumes the resource.
            response.body?.apply {
                val type = contentType()
                val encoding: Charset? = type?.charset()
                // A Content-Type of "text/html; charset=utf-8" gives mime type "text/html" and
                // encoding name "UTF-8". With no Content-Type, the mime type is "text/plain" and
                // the encoding is null.
                val mimeType: String = if (type?.toString().isNullOrEmpty()) {
                    "text/plain"
                } else {
                    type.toString().split(";").let {
                        if (it.isNotEmpty()) {
                            it[0]
                        } else {
                            "text/plain"
                        }
                    }
                }
                // Headers with the same name overwrite each other in this map, so only the last
                // value of a repeated header reaches WebView.
                val headers = mutableMapOf<String, String>().apply {
                    response.headers.forEach {
                        put(it.first, it.second)
                    }
                }
                // WebResourceResponse rejects an empty reason phrase, so a blank one, as HTTP/2
                // responses carry, is replaced by "OK".
                val reason = response.message.let {
                    if (it == null || it.isBlank()) {
                        "OK"
                    } else {
                        it
                    }
                }
                return WebResourceResponse(mimeType, encoding?.name(), code, reason, headers, byteStream())
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
