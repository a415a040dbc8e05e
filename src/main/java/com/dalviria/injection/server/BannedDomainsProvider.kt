/*
 * Sends the locally stored banned domains to the server's get-app-config endpoint. The domain list
 * from the response is then saved as the white list. sendBannedDomains builds the headers, JSON
 * body and URL and subscribes without keeping the subscription. handleDomainsResponse then clears
 * the banned list and stores the result. Nothing is sent when the stored list is null or empty.
 */
package com.dalviria.injection.server

import android.annotation.SuppressLint
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.data.ServerDomainsConfigRequest
import com.dalviria.injection.core.data.ServerDomainsConfigResponse
import com.dalviria.injection.logger.Logger
import com.dalviria.injection.shared.Shared
import com.google.gson.Gson

data class BannedDomainsProvider(val appConfig: AppConfiguration) {
    /**
     * Lazy, so appConfig.application must be non-null by the first access or the !! throws.
     */
    val shared: Shared by lazy { Shared.getInstance(appConfig.application!!) }

    @SuppressLint("CheckResult")
    fun sendBannedDomains(api: Api) {
        Logger.log(this, "BannedDomainsProvider sendBannedDomains starts...")
        val bannedDomains = shared.bannedDomainList

        if (!bannedDomains.isNullOrEmpty()) {
            // appConfig.userToken must be set before sending, since the !! throws when it is null.
            val headersMap = mapOf(
                Pair("X-Application-Token", appConfig.token),
                Pair("X-Instance-Token", appConfig.userToken!!),
                Pair("If-Match", "cCheckCallMarker"),
                Pair("Accept", "application/json")
            )

            Logger.log(this, "BannedDomainsProvider sendBannedDomains strJson = ${bannedDomains.size}")

            val strJson = Gson().toJson(
                ServerDomainsConfigRequest(domains = bannedDomains)
            )

            Logger.log(this, "BannedDomainsProvider sendBannedDomains strJson = $strJson")

            val observable = appConfig.domen.let { if (!it.endsWith("/")) "$it/" else it }.let {
                if (!it.startsWith("http")) {
                    "https://$it"
                } else {
                    it
                }
            }.plus("get-app-config").let {
                api.postConfigs(
                    url = it,
                    headersMap = headersMap,
                    config = strJson
                )
            }

            // Errors are only logged and leave the banned list in place for a later attempt.
            observable.subscribe(
                ::handleDomainsResponse
            ) {
                Logger.log(Logger, "error = ${it.localizedMessage}")
            }
        }
    }

    private fun handleDomainsResponse(responseBody: String) {
        // The banned list is cleared before the body is parsed. A response without data or domains
        // therefore still clears it and saves an empty white list.
        shared.clearBannedDomainList()

        Logger.log(this, "BannedDomainsProvider success = $responseBody")

        val responseData =
            Gson().fromJson(responseBody, ServerDomainsConfigResponse::class.java)
                ?.data
                ?.domains ?: listOf()

        Logger.log(this, "BannedDomainsProvider success = $responseData")

        shared.saveWhiteDomainsList(
            domains = responseData
        )
    }
}
