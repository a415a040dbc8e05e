package com.dalviria.injection.core.enums

enum class Realisation { YS, SMEN, WP }

/**
 * Intent extras of a push message that carry the address to open.
 */
enum class PushMessage(val key: String) {
    URL("url"),
    YS_CLICK_ACTION("click_action")
}
