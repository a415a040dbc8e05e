/*
 * The device's ANDROID_ID, or an empty string when the system gives null.
 */
package com.dalviria.injection.providers.url

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceProvider {
    @SuppressLint("HardwareIds")
    fun getId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
