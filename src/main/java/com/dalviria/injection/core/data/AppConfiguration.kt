package com.dalviria.injection.core.data

import android.app.Application

/**
 * The host's configuration, completed by the providers. Every field has a default, so Gson keeps
 * them for keys that the JSON lacks.
 */
data class AppConfiguration(
    val url: String? = null,
    val link: String? = null,
    val token: String = "",
    val logic: String? = null,
    @Transient val application: Application? = null,
    val applicationId: String = "",
    val ref: String? = null,
    val fireBaseToken: String? = null,
    val appInstallUuid: String? = null,
    val affdata: Map<String, String> = emptyMap(),
    val salt: String? = null,
    val postfix: String? = null,
    val userToken: String? = null,
    val domen: String = "",
    val params: Params = Params()
) {
    companion object {
        fun hasChangedTokenAndDomains(first: AppConfiguration?, second: AppConfiguration?): Boolean =
            first?.token != second?.token || first?.domen != second?.domen
    }
}
