/*
 * Chooses the WP start URL and adds WP query parameters to it. The stored link is saved to shared
 * storage first. The emitted URL is then taken from the intent data, a push message URL extra, or
 * the stored link, checked in that order.
 */
package com.dalviria.injection.providers.url

import android.app.Activity

import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.core.enums.AppConstantWp
import com.dalviria.injection.core.enums.PushMessage
import com.dalviria.injection.core.enums.isFlavor
import com.dalviria.injection.shared.Shared

import io.reactivex.Observable

class UrlConfigProviderWp(appConfiguration: AppConfiguration, activity: Activity) : BaseUrlCleanProvider(appConfiguration, activity) {

    override fun buildValidUrl(rawUrl: String): Observable<String> {
        // Throws before any Observable is built when the link is null.
        val resultUrl = appConfiguration.link!!
        Shared.getInstance(this.activity).setLink(resultUrl)
        return Observable.create<String> { emitter ->
            val intentUrl = handleIfIntentDataExist(intent)
            // An empty string from handleIfIntentDataExist means there is no usable intent URL, so
            // the push extra is checked next.
            if (intentUrl != "") {
                emitter.onNext(intentUrl)
            } else {
                if (intent?.extras?.get(PushMessage.URL.key) != null) {
                    emitter.onNext(intent!!.extras!!.get(PushMessage.URL.key).toString())
                } else {
                    emitter.onNext(resultUrl)
                }
            }
        }.map { url -> addParameters(url, buildParamMap()) }
    }

    override fun buildParamMap(): Map<String, String> {
        val paramsMap: MutableMap<String, String> = mutableMapOf()

        // For these two flavors the map stays empty, so addParameters receives no parameters. All
        // other flavors get system params and then affdata, with affdata winning on shared keys.
        val isSpecialWp = appConfiguration.isFlavor(AppConstantSmen.VulcanVegas) ||
                appConfiguration.isFlavor(AppConstantWp.VulkanDotBet)
        if (!isSpecialWp) {
            val affDataMap = buildAffdataParams()
            paramsMap.putAll(wpSystemParams)
            paramsMap.putAll(affDataMap)
        }
        return paramsMap
    }
}
