/*
 * Each Wp flavor passes only a tokenValue, so every adjustToken stays empty and getAdjustToken
 * returns an empty string for all of them. isFlavor(AppConstantWp) matches AppConfiguration.token
 * against tokenValue.
 */
package com.dalviria.injection.core.enums

/**
 * Список флейвор W&S
 */
enum class AppConstantWp(
    val tokenValue: String,
    val adjustToken: String = ""
) {
    Admiral("5995d45eda6ffad97fd8af7ea3a4ce87"),
    Vulcan("0a6837a835ae11ef838eadef86066756"),
    Eldorado("1f03486b4a3056afa0dbcff935e9e7a8"),
    Gms("6ddfdf27dab3f0048dfa4b100cef4445"),
    Joy("dbd7ea9f365ff8e63b022937f61feee6"),
    /**
     * This entry and the one two lines below share their tokenValue with AppConstantSmen entries.
     * In getAdjustToken's merged map, those Smen entries win.
     */
    MaxBet("1e98eb18f58ee9411043af1025238369"),
    Pharaon("53b0698890cdab1c21fff349e5b2a32b"),
    Slotzal("b718805cf72ea540a5f7715edc3edc90"),
    Stavka("20a053d372994ea4924e3d574fb2de0c"),
    Vulkan24("98f4566167607660f481d3ebcb78c326"),
    vdeluxe("e3dd12a25f1f59bbcfc3995c1265aee4"),
    Azino("10963ff334fc805d92ba6c1a477f6cfa"),
    Royal("2fc6bbf6c74f3cb71b63a57801ccfc73"),
    VulkanStars("6c94e10b3e8a3169db5c1e4387326117"),
    VulkanDotBet("e5d53ffb3af7c8e1b30c76bb1006593b")
}
