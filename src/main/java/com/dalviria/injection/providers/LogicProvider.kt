/*
 * Picks which realisation a configuration follows and emits a copy of it with logic set to that
 * realisation's name.
 */
package com.dalviria.injection.providers

import android.app.Activity

import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantYs
import com.dalviria.injection.core.enums.Realisation
import com.dalviria.injection.core.factory.Factory

import io.reactivex.Observable

class LogicProvider(val appConfiguration: AppConfiguration, val activity: Activity) : Factory {

    override fun invoke(): Observable<AppConfiguration> {
        // A token matching any YS tokenValue gives YS even when a link is set; otherwise a null or
        // empty link gives SMEN, and any other link gives WP.
        val logic = if (AppConstantYs.values().map { it.tokenValue }.contains(appConfiguration.token)) Realisation.YS.name
            else if (appConfiguration.link.isNullOrEmpty()) Realisation.SMEN.name else Realisation.WP.name
        return Observable.just(appConfiguration.copy(logic = logic))
    }
}
