/*
 * Builds the launch URL according to the configuration's logic. WP appends the extra parameter and
 * the query map to the stored link, SMEN appends them to the raw URL in encoded form, and any
 * other logic passes the raw URL through unchanged. Both of the first two paths take their query
 * values from buildParamMap.
 */
package com.dalviria.injection.providers.url

import android.app.Activity
import android.net.Uri

import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.Realisation
import com.dalviria.injection.logger.Logger

import io.reactivex.Observable

open class GgBetUrlProvider(appConfiguration: AppConfiguration, activity: Activity) : BaseUrlCleanProvider(appConfiguration, activity) {

    override fun buildValidUrl(rawUrl: String) = when {
        appConfiguration.logic == Realisation.WP.name -> {
            // The WP path starts from appConfiguration.link, not rawUrl, and lets Uri.Builder
            // encode each value.
            val uri = Uri.parse(appConfiguration.link + ggBetAdditionalParameter).buildUpon().apply {
                val params = buildParamMap()
                for (entry in params.entries) {
                    appendQueryParameter(entry.key, entry.value)
                }
            }
            Observable.just(uri.toString()).doOnNext {
                Logger.log(this, "GGBetUrlProvider wp - url = $it")
            }
        }
        appConfiguration.logic == Realisation.SMEN.name ->
            Observable.just("$rawUrl${ggBetAdditionalParameter}")
                .map { addEncodedParameters(it, buildParamMap()) }
                .doOnNext { Logger.log(this, "GGBetUrlProvider - url = $it") }
        else -> Observable.just(rawUrl)
    }

    override fun buildParamMap(): Map<String, String> {
        val affDataMap = buildAffdataParams()
        val resultMap: MutableMap<String, String> = mutableMapOf()
        resultMap.putAll(bettingSystemParams)
        // Added after the betting system params, so an affdata key with the same name replaces
        // that value.
        resultMap.putAll(affDataMap)
        return resultMap
    }
}
