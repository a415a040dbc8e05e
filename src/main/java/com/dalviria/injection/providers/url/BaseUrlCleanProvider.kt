/*
 * Produces the start URL for an app configuration, preferring a link delivered through the
 * launching Intent and otherwise passing the configured URL through a subclass's buildValidUrl.
 * Lazily built parameter maps carry the referral code, application id, Firebase token, device id
 * and install id, each dropping empty values, for subclasses to append to URLs. Intent deep links
 * are read once and then cleared from the Intent. Links matching the pregame host list are merged
 * with the configured URL, and links that carry a referral code get "_stp" appended to its value.
 */
package com.dalviria.injection.providers.url

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import arrow.core.Try
import arrow.core.getOrDefault
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.PushMessage
import com.dalviria.injection.core.enums.Realisation
import com.dalviria.injection.core.factory.Factory
import com.dalviria.injection.core.utils.combineUriParameters
import com.dalviria.injection.logger.Logger
import io.reactivex.Observable
import java.net.URLDecoder
import java.net.URLEncoder

abstract class BaseUrlCleanProvider(
        val appConfiguration: AppConfiguration,
        val activity: Activity
) : Factory {

    val wpParameterName = "push-notification/mobile-application/save"

    /**
     * Built during construction, so it uses getPostfix with the postfix already held in
     * appConfiguration, and it ends in an encoded "&" for the query that follows.
     */
    open val ggBetAdditionalParameter: String = "/api/mobile-push-notification/register?_target_path=/${getPostfix()}%26"
    val regularAdditionalParameter = "/$wpParameterName?"

    private val deviceIdString by lazy { DeviceProvider.getId(activity) }
    internal val cookieString: String by lazy { CookieManager.getInstance().getCookie(url) }
    internal val url by lazy { appConfiguration.url!!.trim() }
    internal val intent: Intent? by lazy { activity.intent }
    internal val data: Uri? by lazy { intent?.data }

    /**
     * The filterValues call drops empty entries, so a missing ref or token leaves its key out
     * entirely; mapOf keeps the listed order.
     */
    val bettingSystemParams: Map<String, String> by lazy {
        mapOf(
                "ref_code" to appConfiguration.ref.orEmpty(),
                "app_name" to appConfiguration.applicationId,
                "app_token" to appConfiguration.fireBaseToken.orEmpty(),
                "device_id" to deviceIdString
        ).filterValues { it.isNotEmpty() }
    }

    val regularSystemParams: Map<String, String> by lazy {
        mapOf(
                "x-app-name" to appConfiguration.applicationId,
                "x-app-token-id" to appConfiguration.fireBaseToken.orEmpty(),
                "x-device-id" to deviceIdString,
                "refCode" to appConfiguration.ref.orEmpty(),
                "appInstallUuid" to appConfiguration.appInstallUuid.orEmpty()
        ).filterValues { it.isNotEmpty() }
    }

    val wpSystemParams: Map<String, String> by lazy {
        mapOf(
                "url" to wpParameterName,
                "x-app-token-id" to appConfiguration.fireBaseToken.orEmpty(),
                "x-app-name" to appConfiguration.applicationId,
                "x-device-id" to deviceIdString,
                "redirect" to "/#popup-reg"
        ).filterValues { it.isNotEmpty() }
    }

    // Constants
    private val UTF_8 = "UTF-8"

    val refCodeKey = "refCode"
    val refKey = "ref"

    private val ergoRef = "ergo42"

    private val preGameUrls by lazy {
        listOf("pregame1.example",
                "pregame2.example",
                "pregame3.example",
                "pregame7.example",
                "pregame10.example",
                "pregame13.example",
                "pregame15.example",
                "pregame19.example",
                "pregame24.example",
                "pregame25.example",
                "pregame28.example",
                "pregame30.example",
                "pregame32.example",
                "pregame33.example",
                "pregame59.example",
                "pregame67.example"
        )
    }

    internal abstract fun buildValidUrl(rawUrl: String): Observable<String>

    internal abstract fun buildParamMap(): Map<String, String>

    private fun encodeValue(value: String): String {
        return URLEncoder.encode(value, UTF_8)
    }

    private fun encode(encodeString: String): String {
        if (appConfiguration.logic == Realisation.WP.name && appConfiguration.link.isNullOrEmpty())
            return encodeString
        return URLEncoder.encode(encodeString, UTF_8)
    }

    /**
     * The Intent's data is preferred over the URL extra; if both are empty, the `!!` throws, which
     * sends invoke to its fallback.
     */
    internal fun buildIntentUrl(): String {
        val intentStr = handleIfIntentDataExist(intent)
                ?: ""
        val extrasStr = intent?.extras?.get(PushMessage.URL.key) as? String
                ?: ""

        val importedUrl = linkedSetOf(intentStr, extrasStr)
                .toList()
                .firstOrNull { it.isNotEmpty() }!!

        Logger.log(this, "UrlProvider return from intentStr = $intentStr extrasStr = $extrasStr importedUrl = $importedUrl")
        return importedUrl
    }

    /**
     * The runCatching block fails whenever buildIntentUrl throws, and the configured URL is then
     * routed through buildValidUrl instead.
     */
    override fun invoke(): Observable<AppConfiguration> = runCatching {
        Observable.just(
                appConfiguration.copy(
                        url = this.buildIntentUrl()
                ))
    }.getOrDefault(
            Observable.just(appConfiguration.url!!.trim())
                    .flatMap { this.buildValidUrl(it) }
                    .doOnNext { Logger.log(this, "UrlProvider return from url = $it") }
                    .map {
                        appConfiguration.copy(
                                url = it
                        )
                    }
    )

    /**
     * Each affdata key is wrapped as "affdata[key]", and the affdata iteration order is kept in
     * the LinkedHashMap.
     */
    internal fun buildAffdataParams(): Map<String, String> = appConfiguration.affdata.let {
        val result = LinkedHashMap<String, String>()
        it
                .map { result.put("affdata[${it.key}]", it.value) }
        return@let result
    }

    internal fun isErgo42() = appConfiguration.ref.equals(ergoRef, true)

    internal fun addParameters(uriStr: String, paramList: Map<String, String>): String {
        val uriBuilder = Uri.parse(uriStr).buildUpon()
        paramList.forEach { uriBuilder.appendQueryParameter(it.key, it.value) }
        return uriBuilder.build().toString()
    }

    internal fun addEncodedParameters(uriStr: String, paramList: Map<String, String>): String {
        var uriResultStr = addParameters(uriStr, paramList)
        uriResultStr = uriResultStr.removePrefix(uriStr)
        uriResultStr = uriResultStr.removePrefix("?")
        uriResultStr = uriResultStr.removePrefix("&")
        uriResultStr = uriStr + encode(uriResultStr)
        return uriResultStr
    }

    /**
     * The text "null" is also treated as no data.
     */
    internal fun handleIfIntentDataExist(intent: Intent?): String {
        var dataStr = intent?.data?.toString().let { data ->
            if (data == "null") {
                return@let ""
            } else {
                return@let data
            }
        } ?: ""
        Logger.log(this, "${this::class.java.canonicalName} handleIfIntentDataExist: $dataStr")
        // Clearing the data means later calls on the same Intent no longer see the deep link.
        if (intent?.data != null) {
            intent.data = null
        }

        dataStr = when {
            isPreGameUrl(dataStr) -> {
                val appDataUri = Uri.parse(appConfiguration.url)
                val intentDataUri = Uri.parse(dataStr)

                combineUriParameters(appDataUri, intentDataUri, appConfiguration, deviceIdString)
            }
            dataStr.contains(refCodeKey, true) -> {
                // After full decoding, a second "?refCode" inside a nested URL becomes "&refCode",
                // so getQueryParameter can find it.
                val deepLinkDataUri = Uri.parse(decodeUrl(dataStr).replace("?$refCodeKey", "&$refCodeKey"))
                val refCodeValue = deepLinkDataUri.getQueryParameter(refCodeKey) ?: ""
                val refValue = deepLinkDataUri.getQueryParameter(refKey) ?: ""

                // refCode takes priority over ref, and the ref branch is only reached when the
                // link mentions refCode but its value is blank.
                when {
                    refCodeValue.isNotBlank() and refCodeValue.isNotEmpty() -> {
                        // The lookbehind matches the value after "refCode=", "refCode%3D" or
                        // "refCode%253D", ignoring case, so single- and double-encoded forms are
                        // also tagged. For example, "refCode%3Dabc" becomes "refCode%3Dabc_stp".
                        dataStr.replace(Regex("(?i)(?<=$refCodeKey(=|%3D|%253D))${Regex.escape(refCodeValue)}"),
                                Regex.escapeReplacement(refCodeValue + "_stp"))
                    }
                    refValue.isNotBlank() and refValue.isNotEmpty() -> {
                        dataStr.replace(Regex("(?i)(?<=$refKey(=|%3D|%253D))${Regex.escape(refValue)}"),
                                Regex.escapeReplacement(refValue + "_stp"))
                    }
                    else -> {
                        dataStr
                    }
                }
            }
            else -> {
                dataStr
            }
        }
        return dataStr
    }

    private fun isPreGameUrl(url: String) = preGameUrls.any { url.contains(it, true) }

    // Decodes repeatedly until the string no longer changes
    private fun decodeUrl(link: String): String {
        // Decoding repeats until the result stops changing. For example, "a%253D" becomes "a%3D",
        // then "a=", and stops there. A failure inside the Try returns the input of that step.
        val decodedLink = URLDecoder.decode(link, UTF_8)
        return Try {
            if (decodedLink == link) {
                return link
            }
            decodeUrl(decodedLink)
        }.getOrDefault { link }
    }

    /**
     * Strips at most one leading and one trailing slash, so "/promo/" becomes "promo", and a null
     * postfix gives "".
     */
    protected fun getPostfix(): String {
        return (appConfiguration.postfix ?: "")
                .removePrefix("/")
                .removeSuffix("/")
    }

}
