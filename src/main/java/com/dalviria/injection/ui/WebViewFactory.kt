/*
 * invoke builds a WebView with JavaScript, DOM storage and cookies on, makes it the activity's
 * whole content and loads the configuration's url. webView is lateinit, so every IWebViewAction
 * method throws UninitializedPropertyAccessException until invoke has run. Only main-frame load
 * errors with a host add that host to Shared's banned set; subresource errors are ignored.
 */
package com.dalviria.injection.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalviria.injection.IWebViewAction
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.logger.Logger
import com.dalviria.injection.shared.Shared

/**
 * Shows the configuration's URL in a WebView that becomes the activity's content.
 */
class WebViewFactory(private val config: AppConfiguration, private val activity: Activity) : IWebViewAction {
    private lateinit var webView: WebView

    operator fun invoke() {
        webView = WebView(activity)
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are set per WebView, so this needs the instance created above.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            // a site whose main page fails is reported as banned on the next start
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                val host = request.url.host
                if (request.isForMainFrame && host != null) {
                    Logger.log(this@WebViewFactory, "banned domain $host: ${error.description}")
                    Shared.getInstance(activity).addBannedDomain(host)
                }
            }
        }
        // Replaces the host's content, so the WebView becomes the first child of
        // android.R.id.content.
        activity.setContentView(webView)
        Logger.log(this, "WebView loadUrl = ${config.url}")
        webView.loadUrl(config.url.orEmpty())
    }

    override fun saveState(bundle: Bundle) {
        webView.saveState(bundle)
    }

    override fun onResume() = webView.onResume()

    override fun onPause() = webView.onPause()

    override fun onBackPressed() {
        // Back walks the page history first and finishes the activity only when there is nothing
        // to go back to.
        if (webView.canGoBack()) webView.goBack() else activity.finish()
    }

    override fun loadUrlDirect(url: String) = webView.loadUrl(url)
}
