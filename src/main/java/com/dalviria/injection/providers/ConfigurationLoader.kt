package com.dalviria.injection.providers

import android.content.Context
import com.dalviria.injection.core.data.Configuration
import com.dalviria.injection.shared.Shared
import com.google.gson.Gson

object ConfigurationLoader {
    /**
     * The configuration that the last providers' run saved, or an empty one.
     */
    fun load(context: Context): Configuration =
        Shared.getInstance(context).appConfig
            ?.let { Gson().fromJson(it, Configuration::class.java) }
            ?: Configuration()
}
