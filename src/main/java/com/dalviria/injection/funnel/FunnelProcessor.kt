/*
 * init must come before addAction: until it runs, context and constant are null and every action
 * returns at once. init keeps the application context and the configuration, and picks the
 * AppConstantSmen whose tokenValue equals the token. addAction builds a GET URL on the configured
 * domain and sends it on the IO scheduler. Success and failure are only logged, so a failing
 * analytics host never reaches the caller.
 */
package com.dalviria.injection.funnel

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.NotificationManagerCompat
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.core.withScheme
import com.dalviria.injection.funnel.actions.EActionType
import com.dalviria.injection.funnel.actions.FunnelAction
import com.dalviria.injection.logger.Logger
import com.dalviria.injection.server.ApiClient
import com.dalviria.injection.shared.Shared
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl

/**
 * Sends the install funnel's actions to the flavor's analytics host; tokens without a Smen
 * constant send nothing.
 */
@SuppressLint("StaticFieldLeak", "CheckResult")
object FunnelProcessor {
    private var context: Context? = null
    private var config: AppConfiguration? = null
    private var constant: AppConstantSmen? = null

    fun init(config: AppConfiguration, context: Context) {
        this.context = context.applicationContext
        this.config = config
        constant = AppConstantSmen.values().firstOrNull { it.tokenValue == config.token }
    }

    fun addAction(action: FunnelAction) {
        val context = context ?: return
        val constant = constant ?: return
        val domain = HttpUrl.parse(config?.domen.orEmpty().withScheme()) ?: return
        val oncePerInstall = action.type == EActionType.INSTALL_APP || action.type == EActionType.FIRST_OPEN
        // INSTALL_APP and FIRST_OPEN go out once per install, because markOnce keeps one flag per
        // action type; every other type is sent on each call.
        if (oncePerInstall && !Shared.getInstance(context).markOnce("funnel_${action.type}")) return
        val url = domain.newBuilder()
            .host("${constant.analyticSubDomain}.${domain.host()}")
            .encodedPath("/analytics")
            .addQueryParameter("id", constant.analyticId)
            .addQueryParameter("action", action.type.name)
            .apply {
                // Only PUSH_STATUS carries whether notifications are enabled, read at send time.
                if (action.type == EActionType.PUSH_STATUS) addQueryParameter(
                    "notifications", NotificationManagerCompat.from(context).areNotificationsEnabled().toString()
                )
            }
            .build()
        ApiClient.api.sandAnalytics(url.toString())
            .subscribeOn(Schedulers.io())
            .subscribe({ Logger.log(this, "sent ${action.type}") },
                { Logger.errorLog(this, "analytics ${action.type} failed: $it") })
    }
}
