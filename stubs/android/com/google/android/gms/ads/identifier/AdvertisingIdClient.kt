// Stand-in for the device's advertising id service (Play services), which no test machine has.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String)

    companion object {
        /**
         * An id made once for this install and kept in its preferences.
         */
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
            // A random id kept per install, whereas Play services answers one device-wide id.
            val id = preferences.getString("id", null) ?: UUID.randomUUID().toString()
            preferences.edit().putString("id", id).apply()
            return Info(id)
        }
    }
}
