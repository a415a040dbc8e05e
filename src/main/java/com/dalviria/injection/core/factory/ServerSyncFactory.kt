/*
 * Chooses the server sync provider by logic. SMEN and WP each run their provider's check on the
 * configuration that the factory holds. Any other logic, null included, gets that configuration
 * back at once, with no request. errorListener goes to the provider for reporting failures.
 */
package com.dalviria.injection.core.factory

import android.arch.lifecycle.MutableLiveData
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.Realisation
import com.dalviria.injection.providers.ServerSyncProviderSmen
import com.dalviria.injection.providers.ServerSyncProviderWp
import io.reactivex.Observable

/**
 * Asks the configuration server for the site's domain: into url for SMEN, into link for WP.
 */
class ServerSyncFactory(
    private val appConfig: AppConfiguration,
    private val errorListener: MutableLiveData<Boolean>?
) : Factory {

    override fun invoke(): Observable<AppConfiguration> = when (appConfig.logic) {
        Realisation.SMEN.name -> ServerSyncProviderSmen(appConfig, errorListener).check(appConfig)
        Realisation.WP.name -> ServerSyncProviderWp(appConfig, errorListener).check(appConfig)
        else -> Observable.just(appConfig)
    }
}
