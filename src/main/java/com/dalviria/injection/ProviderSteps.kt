/*
 * Each class wraps one provider as an RxJava Function or Consumer, so that a chain can hand one
 * AppConfiguration from step to step and each step can complete it. Function steps return either a
 * copied configuration or an Observable that the chain flattens. YellowStoneBindStep acts only as
 * a side effect on the configuration, and RunningMarkStep reacts to subscription. The SMEN and WP
 * steps hand the configuration back untouched unless logic names their realisation, so both can
 * sit in one chain whatever the logic is.
 */
package com.dalviria.injection

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.core.enums.Realisation
import com.dalviria.injection.core.enums.isFlavorOfList
import com.dalviria.injection.firebase.YellowStoneRequestProvider
import com.dalviria.injection.providers.AdjustProvider
import com.dalviria.injection.providers.LogicProvider
import com.dalviria.injection.providers.url.GgBetUrlProvider
import com.dalviria.injection.providers.url.LicenseProvider
import com.dalviria.injection.providers.url.RegularUrlProvider
import com.dalviria.injection.providers.url.UrlConfigProviderWp
import com.dalviria.injection.providers.url.YellowStoneUrlProvider
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

// The steps of EntryPoint's providers' chain, in their order.

private val ggBetTokens = listOf(AppConstantSmen.GgBet.tokenValue, AppConstantSmen.GgBetCom.tokenValue)

/**
 * Tokens whose SMEN URL comes from LicenseProvider rather than RegularUrlProvider.
 */
private val licensedTokens = listOf(AppConstantSmen.VulcanCasino.tokenValue, AppConstantSmen.Vulkan777.tokenValue)

class ApplicationStep(private val activity: Activity) : Function<AppConfiguration, AppConfiguration> {
    // application is @Transient, so parsing never fills it; it is put back by copy here.
    // YellowStoneBindStep and ServerSyncProviderSmen read it with !!, so this step must come
    // before them.
    override fun apply(config: AppConfiguration) = config.copy(application = activity.application)
}

class LogicStep(private val activity: Activity) : Function<AppConfiguration, Observable<AppConfiguration>> {
    override fun apply(config: AppConfiguration) = LogicProvider(config, activity)()
}

class AdjustStep(private val activity: Activity) : Function<AppConfiguration, Observable<AppConfiguration>> {
    override fun apply(config: AppConfiguration) = AdjustProvider(config, activity)()
}

class YellowStoneUrlStep(private val activity: Activity) : Function<AppConfiguration, Observable<AppConfiguration>> {
    override fun apply(config: AppConfiguration) = YellowStoneUrlProvider(config, activity)()
}

/**
 * Binds the YS requests again, now that the logic is known.
 */
object YellowStoneBindStep : Consumer<AppConfiguration> {
    /**
     * The flag is true only when logic is YS. application is dereferenced with !!, so
     * ApplicationStep has to run first.
     */
    override fun accept(config: AppConfiguration) =
        YellowStoneRequestProvider.bindProvider(config.logic == Realisation.YS.name, config.application!!, config)
}

/**
 * The SMEN site's URL, by flavor.
 */
class SmenUrlStep(private val activity: Activity) : Function<AppConfiguration, Observable<AppConfiguration>> {
    /**
     * The first matching branch wins. Any logic other than SMEN, null included, passes through.
     * GgBet tokens come next, then licensed tokens, and every other SMEN token falls to
     * RegularUrlProvider.
     */
    override fun apply(config: AppConfiguration): Observable<AppConfiguration> = when {
        config.logic != Realisation.SMEN.name -> Observable.just(config)
        config.isFlavorOfList(ggBetTokens) -> GgBetUrlProvider(config, activity)()
        config.isFlavorOfList(licensedTokens) -> LicenseProvider(config, activity)()
        else -> RegularUrlProvider(config, activity)()
    }
}

/**
 * The WP site's URL.
 */
class WpUrlStep(private val activity: Activity) : Function<AppConfiguration, Observable<AppConfiguration>> {
    /**
     * Like SmenUrlStep: any logic other than WP passes through, GgBet tokens use GgBetUrlProvider,
     * and all other WP tokens use UrlConfigProviderWp.
     */
    override fun apply(config: AppConfiguration): Observable<AppConfiguration> = when {
        config.logic != Realisation.WP.name -> Observable.just(config)
        config.isFlavorOfList(ggBetTokens) -> GgBetUrlProvider(config, activity)()
        else -> UrlConfigProviderWp(config, activity)()
    }
}

/**
 * Marks the content view while the providers run.
 */
class RunningMarkStep(private val activity: Activity) : Consumer<Disposable> {
    /**
     * Tags the first child of the content view with true when subscription starts; with no content
     * view or no child it does nothing.
     */
    override fun accept(disposable: Disposable) {
        (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.tag = true
    }
}
