/*
 * Gson yields null for empty input, which is turned into IllegalArgumentException. An empty
 * applicationId is filled with the activity's package name.
 */
package com.dalviria.injection.providers

import android.app.Activity
import com.dalviria.injection.core.data.AppConfiguration
import com.google.gson.Gson

class AppConfigurationProvider(private val activity: Activity) {

    /**
     * Throws on an empty or invalid configuration.
     */
    fun parseSync(json: String): AppConfiguration {
        val config = Gson().fromJson(json, AppConfiguration::class.java)
            ?: throw IllegalArgumentException("empty configuration")
        return config.copy(applicationId = config.applicationId.ifEmpty { activity.packageName })
    }
}
