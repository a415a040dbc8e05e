/*
 * initStore must run before the rest. Until then preferences is null, UUID and the user id read as
 * null, and saving a user id does nothing. initStore also copies domen into domain, which
 * YellowWebService reads for its base URL.
 */
package com.dalviria.injection.shared

import android.content.Context
import android.content.SharedPreferences
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantYs

/**
 * The YS state of this install: the YS server's address, the install's UUID and the last user id
 * that the server accepted.
 */
object SharedStoreYellow {
    private var preferences: SharedPreferences? = null

    var domain: String = ""
        private set

    val UUID: String?
        get() = preferences?.getString(KEY_UUID, null)

    fun initStore(config: AppConfiguration, context: Context) {
        val store = context.getSharedPreferences("yellow_store", Context.MODE_PRIVATE)
        preferences = store
        domain = config.domen
        // A UUID is created only for tokens that are YS constants, and only when none is stored
        // yet, so later starts keep it.
        if (AppConstantYs.values().any { it.tokenValue == config.token } && UUID == null) {
            store.edit().putString(KEY_UUID, java.util.UUID.randomUUID().toString()).apply()
        }
    }

    fun getGuidSendUserId(): String? = preferences?.getString(KEY_USER_ID, null)

    fun saveGuidSendUserId(userId: String) {
        preferences?.edit()?.putString(KEY_USER_ID, userId)?.apply()
    }

    private const val KEY_UUID = "uuid"
    private const val KEY_USER_ID = "guid_send_user_id"
}
