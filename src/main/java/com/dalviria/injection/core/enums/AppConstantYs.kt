/*
 * Each Ys flavor carries its tokenValue, a projectId, an appCode and two salt strings. Its
 * adjustToken is always left at the empty default. getAdjustToken includes these entries in its
 * merged map, so it returns an empty string for each of their tokens.
 */
package com.dalviria.injection.core.enums

/**
 * Список флейвор Ys
 */
enum class AppConstantYs(
    val tokenValue: String,
    val projectId: String,
    val appCode: String,
    val saltFirebaseEncrypt: String,
    val saltGuidEncrypt: String,
    val adjustToken: String = ""
) {
    /**
     * All five entries share one appCode and the same two salt values. Only tokenValue and
     * projectId differ from entry to entry, so adding a flavor needs a new value for both.
     */
    VP_APP(
        "167937c2425e4593f21e74a40cf361e9",
        "1",
        "6e9f04",
        saltFirebaseEncrypt = "SALT_FIREBASE_ENCRYPT_PLACEHOLDER",
        saltGuidEncrypt = "SALT_GUID_ENCRYPT_PLACEHOLDER"
    ),
    SC_YS(
        "7fdcb9589820410e45c9860d5bf23dbe",
        "4",
        "6e9f04",
        saltFirebaseEncrypt = "SALT_FIREBASE_ENCRYPT_PLACEHOLDER",
        saltGuidEncrypt = "SALT_GUID_ENCRYPT_PLACEHOLDER"
    ),
    MB_YS(
        "f4b1c4a6d5ff35568bb22cd2fa9e0bff",
        "3",
        "6e9f04",
        saltFirebaseEncrypt = "SALT_FIREBASE_ENCRYPT_PLACEHOLDER",
        saltGuidEncrypt = "SALT_GUID_ENCRYPT_PLACEHOLDER"
    ),
    VRUS_YS(
        "e0d75639c5b426147f3a4d966292ab1b",
        "2",
        "6e9f04",
        saltFirebaseEncrypt = "SALT_FIREBASE_ENCRYPT_PLACEHOLDER",
        saltGuidEncrypt = "SALT_GUID_ENCRYPT_PLACEHOLDER"
    ),
    BRUCE_BET_YS(
        "bce43d62db001daf0e815238e87094b6",
        "9",
        "6e9f04",
        saltFirebaseEncrypt = "SALT_FIREBASE_ENCRYPT_PLACEHOLDER",
        saltGuidEncrypt = "SALT_GUID_ENCRYPT_PLACEHOLDER"
    )
}
