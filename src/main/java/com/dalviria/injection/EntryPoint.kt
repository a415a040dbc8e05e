/*
 * Drives a WebView screen from a JSON configuration. initialize parses the config, sets up the
 * shared store and the funnel, and queues startup funnel events. runProviders then passes the
 * config through a chain of Rx steps that enrich it, sync it with a server and rewrite its URL,
 * and builds a WebViewFactory on the main thread. The first child of the root content view carries
 * a shared tag: it is true while a chain is running (set on subscribe) and false once the chain
 * delivers or fails, so overlapping runs are skipped. Lifecycle calls are forwarded to the current
 * webViewAction through safeAction, and onResume also routes deep links, push URLs and changed
 * stored configs.
 */
package com.dalviria.injection

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.core.enums.PushMessage
import com.dalviria.injection.core.enums.Realisation
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.factory.ServerSyncFactory
import com.dalviria.injection.core.isValidUrl
import com.dalviria.injection.core.replaceAppSchemes
import com.dalviria.injection.errorhandler.ErrorHandler
import com.dalviria.injection.exception.EntryPointOnSubscriptionError
import com.dalviria.injection.firebase.YellowStoneRequestProvider
import com.dalviria.injection.funnel.FunnelProcessor
import com.dalviria.injection.funnel.actions.EActionType
import com.dalviria.injection.funnel.actions.FunnelAction
import com.dalviria.injection.logger.Logger
import com.dalviria.injection.logger.saveLoggs
import com.dalviria.injection.providers.AdjustProvider
import com.dalviria.injection.providers.AppConfigurationProvider
import com.dalviria.injection.providers.LogicProvider
import com.dalviria.injection.shared.Shared
import com.dalviria.injection.shared.SharedStoreYellow
import com.dalviria.injection.ui.FragmentHolder
import com.dalviria.injection.ui.WebViewFactory
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.HttpUrl
import java.net.URLDecoder

/**
 * Implements IWebViewAction itself so the host activity can forward its callbacks here. The JSON
 * string is kept and parsed again by openUrlFromPush, not only by initialize.
 */
open class EntryPoint(private val activity: Activity, private val appConfigJsonStr: String) : IWebViewAction {
    /**
     * The Shared instance is fetched on first access only, from the application context rather
     * than from the activity.
     */
    val shared: Shared by lazy {
        Shared.getInstance(activity.applicationContext)
    }

    /**
     * Stays null until a config finishes loading; every forwarding call uses ?. so events that
     * arrive before then are dropped.
     */
    var webViewAction: IWebViewAction? = null
    /**
     * Holds the last config handed to a WebViewFactory; onResume compares it with the stored copy
     * to decide whether to run the providers again.
     */
    var appConfig: AppConfiguration? = null
    /**
     * Only the secondary constructor sets this; it is passed on to ServerSyncFactory.
     */
    var errorListener: MutableLiveData<Boolean>? = null

    /**
     * Unlike the primary constructor, this one also initializes Logger.
     */
    constructor(activity: Activity, appConfigJsonStr: String, errorListener: MutableLiveData<Boolean>) : this(activity, appConfigJsonStr) {
        this.errorListener = errorListener
        Logger.initialize(activity)
    }

    @SuppressLint("CheckResult")
    fun initialize() {
        saveLoggs(activity, "EntryPoint::class $appConfigJsonStr")
        // Parsing runs synchronously on the calling thread, before the store and the funnel are
        // set up, because both of them take the parsed config.
        val appConfig = AppConfigurationProvider(activity).parseSync(appConfigJsonStr)
        SharedStoreYellow.initStore(appConfig, activity)
        FunnelProcessor.init(appConfig, activity)
        FunnelProcessor.addAction(FunnelAction(EActionType.INSTALL_APP))
        FunnelProcessor.addAction(FunnelAction(EActionType.FIRST_OPEN))
        FunnelProcessor.addAction(FunnelAction(EActionType.PUSH_STATUS))
        // The first argument is true only when config.logic names Realisation.YS.
        YellowStoneRequestProvider.bindProvider(appConfig.logic == Realisation.YS.name, activity, appConfig)
        // RESUME_APP is queued here at startup and again on every onResume.
        FunnelProcessor.addAction(FunnelAction(EActionType.RESUME_APP))
        runProviders(appConfig, activity)
    }

    @SuppressLint("CheckResult")
    private fun runProviders(appConfig: AppConfiguration, activity: Activity) {
        Logger.log(this, "runProviders appConfig as data - $appConfigJsonStr")
        // If the content view has no child, the tag guard never applies and every call starts a
        // new chain.
        val persistentView =
            (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        // a tag of true marks that providers are already running
        if (persistentView?.tag == true) {
            Logger.log(this, "runProviders is initialize now")
            return
        }
        // Each flatMap step receives the config produced by the step before it, so the URL steps
        // placed after ServerSyncFactory see the synced values. YellowStoneBindStep only observes
        // the config through doOnNext.
        val appConfigProviding =
            Observable.just(appConfig)
                .map(ApplicationStep(activity))
                .flatMap(LogicStep(activity))
                .flatMap(AdjustStep(activity))
                .flatMap(YellowStoneUrlStep(activity))
                .doOnNext(YellowStoneBindStep)
                .flatMap { appConfig -> ServerSyncFactory(appConfig, errorListener)() } // ServerSyncFactory
                .flatMap(SmenUrlStep(activity))
                .flatMap(WpUrlStep(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RunningMarkStep(activity))
                .doOnNext { config ->
                    Logger.log(this@EntryPoint, "Union received onSubscribe = $config")
                    // The final config is stored as JSON so that onResume can compare it with
                    // appConfig later; resetting the tag lets a later runProviders call go ahead.
                    shared.appConfig = Gson().toJson(config)
                    (activity.findViewById<View>(android.R.id.content) as? ViewGroup)
                        ?.getChildAt(0)?.tag = false
                }
                .map { applyNewUrl(it) }
        // The returned Disposable is not kept, so this chain cannot be cancelled from here.
        appConfigProviding.subscribe({ config ->
            initWebViewFactory(config)
        }, { error -> handleError(error) })
    }

    /**
        * Для WP-логики с токенами из списка, если юрл ведёт на хост-редиректер,
        * заменяем хост на готовый.
    */
    private fun applyNewUrl(config: AppConfiguration): AppConfiguration {
        // Only WP logic is rewritten; for example, a config whose logic is YS comes back
        // unchanged.
        if (config.logic != Realisation.WP.name) return config
        if ((config.token == AppConstantSmen.Admiral.tokenValue)
            || (config.token == AppConstantSmen.Clubvulkan.tokenValue)
            || (config.token == AppConstantSmen.ClubvulkanTest.tokenValue)
            || (config.token == AppConstantSmen.Vulcan24Test.tokenValue)
            || (config.token == AppConstantSmen.Vulcan24.tokenValue)) {
            // If the URL cannot be parsed, the config is returned as it is.
            val httpUrl = HttpUrl.parse(config.url) ?: return config
            val host = httpUrl.host()
            // The match uses contains, so subdomains match as well. Only the host is replaced; the
            // scheme, path and query are kept.
            if (host.contains("redirect-host.example")) {
                val newUrl = httpUrl.newBuilder().host("target-host.example").build().url().toString()
                return config.copy(url = newUrl)
            }
        }
        return config
    }

    /**
     * The tag is reset first so that a later run is not blocked. The error is then reported
     * through ErrorHandler and rethrown from inside the subscriber's error callback.
     */
    private fun handleError(t: Throwable) {
        val persistentView =
            (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        persistentView?.tag = false
        Logger.errorLog(this, "error in the ENDPOINT ERROR = $t")
        ErrorHandler.error(activity)
        throw EntryPointOnSubscriptionError()
    }

    private fun initWebViewFactory(config: AppConfiguration) {
        // Each call builds a new factory, which replaces the previous action.
        webViewAction = WebViewFactory(config, activity)
        appConfig = config
        (webViewAction as WebViewFactory)()
    }

    @SuppressLint("CheckResult")
    fun openUrlFromPush(pushUrl: String) {
        Logger.log(this, "EntryPoint openUrlFromPush url = $pushUrl ")
        // Starts again from the original JSON rather than the stored or synced config, and runs
        // only the application, Logic and Adjust providers, without a server sync.
        val appConfigProviding =
            Observable.just(AppConfigurationProvider(activity).parseSync(appConfigJsonStr))
                .doOnNext { activity.intent.removeExtra(PushMessage.URL.key) }
                .map { appConfig -> appConfig.copy(application = activity.application) }
                .flatMap { config -> LogicProvider(config, activity)() }
                .flatMap { config -> AdjustProvider(config, activity)() }
                .observeOn(AndroidSchedulers.mainThread())
        // preparePushUrl runs before applyNewUrl, so the host rewrite sees the decoded URL.
        appConfigProviding.subscribe({ config ->
            initWebViewFactory(applyNewUrl(config
                .copy(url = preparePushUrl(config, pushUrl))))
        }, { error ->
            handleError(error)
        })
    }

    fun onNewFirebaseToken(token: String) {
        YellowStoneRequestProvider.sendToken(token)
    }


    private fun preparePushUrl(config: AppConfiguration?, url: String): String {
        var newUrl = url
        if (config?.token == AppConstantSmen.VulcanVegas.tokenValue && !URLUtil.isValidUrl(url)) {
            val decodeUrl = URLDecoder.decode(url, "UTF-8")
            newUrl = URLDecoder.decode(decodeUrl, "UTF-8")
        }
        return newUrl
    }

    override fun saveState(bundle: Bundle) {
        safeAction { webViewAction?.saveState(bundle) }
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        // Checks run in this order: deep link data, then push extras, then the stored config. The
        // first match returns.
        FunnelProcessor.addAction(FunnelAction(EActionType.RESUME_APP))
        Logger.log(this, "EntryPoint onResume")
        safeAction { webViewAction?.onResume() }
        val intent = activity.intent
        val value = intent.dataString.replaceAppSchemes()
        if (value?.isNotEmpty() == true && value.isValidUrl()) {
            // Clearing the intent data keeps the same link from loading on every resume.
            activity.intent.data = null
            loadUrlDirect(value)
            return
        }

        val extras = activity.intent?.extras
        // The URL key is preferred over YS_CLICK_ACTION; values that are not strings become null
        // through the safe casts.
        val pushUrl = extras?.get(PushMessage.URL.key) as? String
            ?: extras?.get(PushMessage.YS_CLICK_ACTION.key) as? String
        Logger.log(this, "onResume extras = " + extras?.isEmpty())
        Logger.log(this, "onResume URL = $pushUrl")
        if (pushUrl != null && pushUrl.isValidUrl()) {
            openUrlFromPush(pushUrl)
            return
        }


        val mappedAppConfigurationFromShared =
            runCatching {
                val appConfigurationFromShared = shared.appConfig
                AppConfigurationProvider(activity).parseSync(appConfigurationFromShared ?: "")
            }.getOrElse {
                appConfig
            }
        Logger.log(this, "EntryPoint onResume appConfigurationFromShared = $mappedAppConfigurationFromShared ")
        // Providers run again only after a config has loaded and hasChangedTokenAndDomains reports
        // a difference from the stored config.
        if (appConfig != null
            && AppConfiguration.hasChangedTokenAndDomains(mappedAppConfigurationFromShared, appConfig)
            && mappedAppConfigurationFromShared != null
        ) {
            runProviders(mappedAppConfigurationFromShared, activity)
        }
    }

    override fun onPause() {
        FunnelProcessor.addAction(FunnelAction(EActionType.PAUSE_APP))
        safeAction { webViewAction?.onPause() }
        // Pausing also clears the fragments held by FragmentHolder for this activity.
        FragmentHolder.clearFragments(activity)
    }

    override fun onBackPressed() {
        safeAction { webViewAction?.onBackPressed() }
    }

    override fun loadUrlDirect(url: String) {
        Logger.log(this, "WebView loadUrl direct = $url")
        safeAction { webViewAction?.loadUrlDirect(url) }
    }

    /**
     * Any Exception from the forwarded call is swallowed after ErrorHandler.error, so it never
     * reaches the activity's lifecycle callback.
     */
    private fun safeAction(action: () -> Unit) {
        try {
            action()
        } catch (error: Exception) {
            ErrorHandler.error(activity)
        }
    }
}
