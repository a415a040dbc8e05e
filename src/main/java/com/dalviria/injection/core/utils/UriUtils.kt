package com.dalviria.injection.core.utils

import android.net.Uri
import com.dalviria.injection.core.data.AppConfiguration

fun Uri.addUriParameter(key: String, value: String): Uri =
    buildUpon().appendQueryParameter(key, value).build()

/**
 * Opens a pregame deep link on the app's own site: the app's scheme and host with the deep link's
 * path and query, plus the app's parameters.
 */
fun combineUriParameters(appUri: Uri, deepLinkUri: Uri, config: AppConfiguration, deviceId: String): String {
    val builder = deepLinkUri.buildUpon().scheme(appUri.scheme).encodedAuthority(appUri.encodedAuthority)
    mapOf(
        "x-app-name" to config.applicationId,
        "x-device-id" to deviceId,
        "refCode" to config.ref.orEmpty()
    ).filterValues { it.isNotEmpty() }.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
    return builder.build().toString()
}
