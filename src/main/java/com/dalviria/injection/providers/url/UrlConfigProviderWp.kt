package com.dalviria.injection.providers.url

import android.app.Activity

import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.PushMessage
import com.dalviria.injection.shared.Shared

import io.reactivex.Observable

class UrlConfigProviderWp(appConfiguration: AppConfiguration, activity: Activity) : BaseUrlCleanProvider(appConfiguration, activity) {

    override fun buildValidUrl(rawUrl: String): Observable<String> {
        val resultUrl = appConfiguration.link!!
        Shared.getInstance(this.activity).setLink(resultUrl)
        return Observable.create<String> { emitter ->
            val pushUrl = handleIfIntentDataExist(intent)
            if (pushUrl != null && pushUrl != "") {
                emitter.onNext(pushUrl)
            } else {
                if (intent?.extras?.get("url") != null) {
                    emitter.onNext(intent!!.extras!!.get(PushMessage.URL.key)?.toString().toString())
                } else {
                    emitter.onNext(resultUrl)
                }
            }
        }.map { url -> addParameters(url, buildParamMap()) }
    }

    override fun buildParamMap(): Map<String, String> {
        val paramsMap: MutableMap<String, String> = mutableMapOf()

        val isSpecialWp = if ((appConfiguration.token as java.lang.String).contentEquals("b31f75a972b1db18162e49f0ca55b032") ||
                (appConfiguration.token as java.lang.String).contentEquals("e5d53ffb3af7c8e1b30c76bb1006593b"))
            true else false
        if (!isSpecialWp) {
            val affDataMap = buildAffdataParams()
            paramsMap.putAll(wpSystemParams)
            paramsMap.putAll(affDataMap)
        }
        return paramsMap
    }
}
