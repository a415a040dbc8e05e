/*
 * Works out which URL an AppConfiguration should carry and emits the result as an Observable. This
 * only happens when the configuration's token matches an AppConstantYs entry. A valid URL from the
 * launching intent wins. Otherwise a stored UUID is paired with any saved user id and sent to
 * YellowWebService as a first-init or re-login request on the io scheduler. The returned URL, with
 * an optional postfix query parameter, then replaces the configured one. With no matching
 * constant, or no stored UUID, the configuration is emitted unchanged.
 */
package com.dalviria.injection.providers.url

import android.app.Activity
import android.net.Uri
import com.dalviria.injection.BuildConfig
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantYs
import com.dalviria.injection.core.enums.PushMessage
import com.dalviria.injection.core.factory.Factory
import com.dalviria.injection.core.isValidUrl
import com.dalviria.injection.core.replaceAppSchemes
import com.dalviria.injection.server.yellow.YellowWebService
import com.dalviria.injection.server.yellow.requsts.GetUrlRequestYs
import com.dalviria.injection.server.yellow.response.GetUrlResultYs
import com.dalviria.injection.shared.SharedStoreYellow
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class YellowStoneUrlProvider(
    val appConfiguration: AppConfiguration,
    val activity: Activity
) : Factory {

    /**
     * The intent URL is consumed when read, so a later call on the same intent falls through to
     * the server request. A URL taken from the intent bypasses appPostfix. A null result URL in
     * the response keeps the original configuration.
     */
    override fun invoke(): Observable<AppConfiguration> {
        return AppConstantYs.values()
            .firstOrNull { it.tokenValue == appConfiguration.token }
            ?.let { appConstant ->
                getIntentData()?.let { url ->
                    return@let Observable.just(appConfiguration.copy(url = url))
                } ?: SharedStoreYellow.UUID
                    ?.let { uuid ->
                        Observable.just(uuid)
                            .map(::toPair)
                            // first: user id (empty before the first init), second: uuid
                            .flatMap { old ->
                                if (old.first.isEmpty())
                                    // An empty user id, which toPair produces when none is saved,
                                    // selects the request that carries no userId.
                                    firstInitApp(
                                        uuid = old.second,
                                        projectId = appConstant.projectId
                                    )
                                else {
                                    // Any non-empty saved user id is sent along with the UUID and
                                    // project id.
                                    reloginByUserId(
                                        uuid = old.second,
                                        projectId = appConstant.projectId,
                                        userId = old.first
                                    )
                                }
                            }
                            .map { it.result?.url?.let { appConfiguration.copy(url = it) } ?: appConfiguration }
                            .map { appPostfix(it) }
                    } ?: Observable.just(appConfiguration)
            } ?: Observable.just(appConfiguration)

    }

    /**
     * A missing saved user id becomes an empty string, which invoke treats as the first launch.
     */
    private fun toPair(uuid: String) = Pair(SharedStoreYellow.getGuidSendUserId() ?: "", uuid)

    private fun appPostfix(config: AppConfiguration): AppConfiguration {
        val postfix = config.postfix

        if (postfix.isNullOrEmpty()) return config

        return try {
            Uri.parse(config.url).buildUpon()
                .appendQueryParameter("postfix", postfix)
                .build()
                .let { config.copy(url = it.toString()) }
        } catch (e: Exception) {
            config
        }
    }

    private fun reloginByUserId(
        uuid: String,
        projectId: String,
        userId: String
    ): Observable<GetUrlResultYs> {
        // The request's token field carries the stored UUID, not the application token, and
        // version is the numeric build version code.
        return GetUrlRequestYs(
            version = BuildConfig.VERSION_CODE.toString(),
            applicationId = appConfiguration.applicationId,
            projectId = projectId,
            token = uuid,
            userId = userId
        )
            .let {
                // subscribeOn moves the network call onto the io scheduler. Without an observeOn,
                // the maps in invoke run there too.
                YellowWebService.api.getUrl(it).subscribeOn(Schedulers.io())
            }
    }

    private fun firstInitApp(
        uuid: String,
        projectId: String
    ): Observable<GetUrlResultYs> {
        // Same request as reloginByUserId but without a userId.
        return GetUrlRequestYs(
            version = BuildConfig.VERSION_CODE.toString(),
            applicationId = appConfiguration.applicationId,
            projectId = projectId,
            token = uuid
        )
            .let {
                YellowWebService.api.getUrl(it)
                    .subscribeOn(Schedulers.io())
            }
    }

    /**
     * Checks the intent's data string first. Only then does it look at the push extras, where the
     * URL key takes precedence over the click-action key. Returns null when neither holds a valid
     * URL.
     */
    private fun getIntentData(): String? {
        val url = activity.intent?.dataString.replaceAppSchemes()
        val pushUrl = activity.intent?.extras?.get(PushMessage.URL.key) as? String
            ?: activity.intent?.extras?.get(PushMessage.YS_CLICK_ACTION.key) as? String

        return when {
            url != null && url.isValidUrl() -> {
                // Clearing the data keeps the same deep link from being returned again on a later
                // invocation.
                activity.intent.data = null
                url
            }
            pushUrl != null && pushUrl.isValidUrl() -> {
                // Only the URL extra is removed, so a link taken from the click-action extra stays
                // in the intent.
                activity.intent.removeExtra(PushMessage.URL.key)
                pushUrl
            }
            else -> null
        }
    }

}
