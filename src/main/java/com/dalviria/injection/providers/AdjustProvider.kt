/*
 * Starts the Adjust SDK as a side effect and always hands back the configuration unchanged. The
 * token is mapped to an Adjust app token, and an empty result skips Adjust. Debug builds report to
 * the sandbox environment, release builds to production.
 */
package com.dalviria.injection.providers

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.dalviria.injection.BuildConfig
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.getAdjustToken
import com.dalviria.injection.core.factory.Factory
import io.reactivex.Observable

/**
 * Starts Adjust for the tokens that have an Adjust app token.
 */
class AdjustProvider(private val config: AppConfiguration, private val activity: Activity) : Factory {

    override fun invoke(): Observable<AppConfiguration> {
        val adjustToken = config.token.getAdjustToken()
        if (adjustToken.isNotEmpty()) {
            val environment = if (BuildConfig.DEBUG) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
            Adjust.onCreate(AdjustConfig(activity.applicationContext, adjustToken, environment))
        }
        return Observable.just(config)
    }
}
