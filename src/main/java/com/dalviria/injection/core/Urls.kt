package com.dalviria.injection.core

import android.net.Uri
import okhttp3.HttpUrl

/**
 * A deep link in the app's own scheme becomes the same address under https; null stays null.
 */
fun String?.replaceAppSchemes(): String? = this?.let {
    val scheme = Uri.parse(it).scheme
    if (scheme == null || scheme == "http" || scheme == "https") it
    else "https" + it.substring(scheme.length)
}

fun String.isValidUrl(): Boolean = HttpUrl.parse(this)?.host()?.isNotEmpty() == true

/**
 * A domain without a scheme is taken as https.
 */
fun String.withScheme(): String = if (startsWith("http")) this else "https://$this"
