/*
 * check puts the configuration server's answer into url, and rawCheckRequest does the work.
 * Because of defer, nothing runs until subscription. It then reports the banned domains and asks
 * domen's get-app-config, sending the application and instance tokens as headers. The returned
 * list is saved as the white list, and its first entry, given a scheme, becomes the URL. Any
 * failure is logged and posted to the error listener before the error travels on.
 */
package com.dalviria.injection.providers

import android.arch.lifecycle.MutableLiveData
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.data.ServerDomainsConfigResponse
import com.dalviria.injection.core.withScheme
import com.dalviria.injection.logger.Logger
import com.dalviria.injection.server.ApiClient
import com.dalviria.injection.server.BannedDomainsProvider
import com.dalviria.injection.shared.Shared
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Reports the banned domains, then takes the site's domain from the configuration server.
 */
open class ServerSyncProviderSmen(
    private val appConfig: AppConfiguration,
    private val actionError: MutableLiveData<Boolean>?
) {

    open fun check(appConfig: AppConfiguration): Observable<AppConfiguration> =
        rawCheckRequest(appConfig).map { appConfig.copy(url = it) }

    fun rawCheckRequest(appConfig: AppConfiguration): Observable<String> = Observable.defer {
        val api = ApiClient.api
        BannedDomainsProvider(appConfig).sendBannedDomains(api)
        val headers = mapOf(
            "X-Application-Token" to appConfig.token,
            "X-Instance-Token" to appConfig.userToken.orEmpty(),
            "If-Match" to "cCheckCallMarker"
        )
        api.get(appConfig.domen.removeSuffix("/").withScheme() + "/get-app-config", headers)
    }
        .map { body ->
            val domains = Gson().fromJson(body, ServerDomainsConfigResponse::class.java)?.data?.domains.orEmpty()
            // application is read with !!, so it must be attached before this runs.
            Shared.getInstance(appConfig.application!!).saveWhiteDomainsList(domains)
            // An empty or unreadable list makes first() throw NoSuchElementException, which takes
            // the same error path as a network failure.
            domains.first().withScheme()
        }
        .doOnError {
            Logger.errorLog(this, "server sync failed: $it")
            // postValue, not setValue, because this runs on an IO thread.
            actionError?.postValue(true)
        }
        .subscribeOn(Schedulers.io())
}
