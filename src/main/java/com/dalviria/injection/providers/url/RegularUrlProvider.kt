/*
 * Appends the regular extra parameter to the raw URL, then adds the encoded query map. The map may
 * start with an autologin redirect, followed by system params and then affdata. Each later source
 * overrides earlier keys.
 */
package com.dalviria.injection.providers.url

import android.app.Activity

import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.logger.Logger

import io.reactivex.Observable

open class RegularUrlProvider(appConfiguration: AppConfiguration, activity: Activity) : BaseUrlCleanProvider(appConfiguration, activity) {

    override fun buildValidUrl(rawUrl: String) = Observable.just("$rawUrl${regularAdditionalParameter}")
            .map { addEncodedParameters(it, buildParamMap()) }

    override fun buildParamMap(): Map<String, String> {
        val affDataMap = buildAffdataParams()
        val resultMap: MutableMap<String, String> = mutableMapOf()

        // Example: salt abc with no remember_me cookie gives redirect=/alogin/abc, and a later
        // system or affdata redirect key would replace it.
        val defaultRedirect =
                if (canAddRedirect()) {
                    mapOf("redirect" to "/alogin/${appConfiguration.salt}")
                } else {
                    mapOf()
                }

        resultMap.putAll(defaultRedirect)
        resultMap.putAll(regularSystemParams)
        resultMap.putAll(affDataMap)
        return resultMap
    }

    /**
     * Returns true only when the cookie string lacks remember_me and the salt is non-empty. A
     * failure reading the cookie counts as no cookie, and a failure reading the salt counts as
     * empty.
     */
    private fun canAddRedirect(): Boolean {
        val isLoginCookie = try {
            cookieString.contains("remember_me")
        } catch (throwable: Throwable) {
            false
        }
        val isSaltEmpty = try {
            appConfiguration.salt.isNullOrEmpty()
        } catch (throwable: Throwable) {
            true
        }
        Logger.log(this, "isLogin = $isLoginCookie isSaltEmpty = $isSaltEmpty result = ${!(isLoginCookie || isSaltEmpty)}")
        return !(isLoginCookie || isSaltEmpty)

    }

}
