/*
 * Wraps the "injection" SharedPreferences file. getInstance makes a new wrapper on each call, but
 * every wrapper reads and writes the same file through the application context, so state is
 * shared. Writes use apply: the in-memory values change at once and the disk write follows in the
 * background.
 */
package com.dalviria.injection.shared

import android.content.Context

/**
 * The library's stored state: the last configuration, the WP link and the domain lists.
 */
class Shared private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("injection", Context.MODE_PRIVATE)

    var appConfig: String?
        get() = preferences.getString(APP_CONFIG, null)
        set(value) = preferences.edit().putString(APP_CONFIG, value).apply()

    fun setLink(link: String) = preferences.edit().putString(LINK, link).apply()

    fun getLink(): String? = preferences.getString(LINK, null)

    val bannedDomainList: List<String>
        get() = preferences.getStringSet(BANNED, null)?.toList().orEmpty()

    /**
     * Read, add, write back as a set, so a domain already present is stored only once.
     */
    fun addBannedDomain(domain: String) =
        preferences.edit().putStringSet(BANNED, bannedDomainList.toSet() + domain).apply()

    fun clearBannedDomainList() = preferences.edit().remove(BANNED).apply()

    /**
     * Kept as one newline-joined string, so ["a","b"] is stored as "a\nb". Empty pieces are
     * dropped, so a saved empty list reads back empty.
     */
    val whiteDomainList: List<String>
        get() = preferences.getString(WHITE, null)?.split("\n")?.filter { it.isNotEmpty() }.orEmpty()

    fun saveWhiteDomainsList(domains: List<String>) =
        preferences.edit().putString(WHITE, domains.joinToString("\n")).apply()

    /**
     * True only the first time it is asked with this key.
     */
    fun markOnce(key: String): Boolean {
        // Once the flag is set, every later call with the same key returns false, even one right
        // after, since apply updates memory at once.
        if (preferences.getBoolean(key, false)) return false
        preferences.edit().putBoolean(key, true).apply()
        return true
    }

    companion object {
        private const val APP_CONFIG = "app_config"
        private const val LINK = "link"
        private const val BANNED = "banned_domains"
        private const val WHITE = "white_domains"

        fun getInstance(context: Context) = Shared(context.applicationContext)
    }
}
