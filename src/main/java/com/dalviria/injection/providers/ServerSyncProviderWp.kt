/*
 * Replaces the SMEN server check with one that keeps the raw check response and stores it as the
 * configuration's link.
 */
package com.dalviria.injection.providers

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.dalviria.injection.core.data.AppConfiguration

import io.reactivex.Observable

@SuppressLint("HardwareIds")
class ServerSyncProviderWp(appConfig: AppConfiguration,
                           actionError:MutableLiveData<Boolean>?) : ServerSyncProviderSmen(appConfig,actionError) {

    /**
     * Each URL emitted by rawCheckRequest becomes a copy of appConfig whose link is that URL; the
     * object passed in is not modified.
     */
    override fun check(appConfig: AppConfiguration): Observable<AppConfiguration> =
            rawCheckRequest(appConfig).flatMap { url ->
                Observable.just(appConfig.copy(link = url))
            }
}
