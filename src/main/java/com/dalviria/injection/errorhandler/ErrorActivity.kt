/*
 * Shows a full-screen WebView that loads a page chosen from the loaded configuration, or a fixed
 * URL if the configuration has none. onCreate builds the layout, turns on cookies, configures the
 * WebView and adds a marker to its user agent that depends on whether the configuration has a
 * link. It then loads the address from buildUrl. Back presses go back through the WebView history
 * before they leave the activity.
 */
package com.dalviria.injection.errorhandler

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.dalviria.injection.core.data.Configuration
import com.dalviria.injection.core.utils.addUriParameter
import com.dalviria.injection.logger.Logger
import com.dalviria.injection.providers.ConfigurationLoader

class ErrorActivity : AppCompatActivity() {

    companion object {
        const val defaultUrl = "https://app-host.example/app/stpall?appid=YOUR_APP_ID&appatp=1111-android-testovich_1_1&antif=0&test=0&prod=clbv&lp=7200"
    }

    /**
     * Set in onCreate; onBackPressed relies on it already being assigned.
     */
    private lateinit var webView: WebView

    private val cookieManager by lazy { CookieManager.getInstance() }

    private val smenAgent = "MobileAppClient"

    private val wpAgent = "AffAppClient"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        cookieManager.setAcceptCookie(true)

        val configuration = ConfigurationLoader.load(context)

        webView = WebView(context)

        // setAcceptThirdPartyCookies exists only from API 21, so older devices keep the default
        // third-party cookie behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cookieManager.setAcceptThirdPartyCookies(webView, true)

        webView.layoutParams = layoutParams
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()

        val settings = webView.settings
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.allowFileAccess = false
        settings.loadsImagesAutomatically = true
        settings.textZoom = 100

        // A null or empty link selects smenAgent; any non-empty link selects wpAgent.
        val agent = if (configuration.link.isNullOrEmpty()) smenAgent else wpAgent

        Logger.log(settings, "ErrorActivity (webView::agent = $agent")

        // For example "<system agent> AffAppClient/Android/com.dalviria.injection/v28.11/error".
        val userAgent = "${settings.userAgentString} " +
                "$agent/Android/com.dalviria.injection/v28.11/error"

        settings.userAgentString = userAgent

        linearLayout.addView(webView)
        setContentView(linearLayout, layoutParams)

        // This local name hides the companion constant; buildUrl still uses that constant as its
        // fallback.
        val defaultUrl = buildUrl(configuration)

        Logger.log(this, "ErrorHandler start defaultUrl:$defaultUrl")
        webView.loadUrl(defaultUrl)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Uses smenUrl when it is non-null and non-empty, and otherwise the companion defaultUrl. Any
     * non-null ref, even an empty one, is added as refCode.
     */
    private fun buildUrl(conf: Configuration): String {
        val url = conf.params.smenUrl.takeIf { !it.isNullOrEmpty() }
                ?: ErrorActivity.defaultUrl
        var uri = Uri.parse(url)
        // the referral code is only appended when one is known
        conf.ref?.let { uri = uri.addUriParameter("refCode", it) }
        return uri.toString()
    }
}
