/*
 * Each Smen flavor carries the token held in AppConfiguration, an analytics identifier, an
 * optional Adjust token and an analytics subdomain. isFlavor(AppConstantSmen) tests whether
 * AppConfiguration.token equals an entry's tokenValue, and getAdjustToken merges these entries
 * with the Wp and Ys enums into one map keyed by tokenValue. Both rely on exact string equality,
 * so a flavor is recognised only when the configured token matches tokenValue character for
 * character.
 */
package com.dalviria.injection.core.enums

/**
 * Список флейворов Smen
 */
enum class AppConstantSmen(
    val tokenValue: String, val analyticId: String,
    val adjustToken: String = "", val analyticSubDomain: String = "a",
) {
    /**
     * With only two positional arguments, adjustToken stays empty and analyticSubDomain falls back
     * to "a". The constructor order is tokenValue, analyticId, adjustToken, analyticSubDomain.
     */
    Test(
        "1fc1759d6b0d3addc6a3252ee589b7d8", "test"
    ),
    Admiral(
        "9a3be57bdaff0b02c40061f9a89b949b", "admiral777",
    ),
    Awintura(
        "51c62581b84dddb4cd0c18d486207171", "awi",
    ),
    Clubvulkan(
        "cdc3064b559b5818d01d53cd9f8c36e0", "club-vulkan",
    ),
    /**
     * This entry shares its analyticId with the entry above, so analytics cannot tell the two
     * apart. Only tokenValue separates them.
     */
    ClubvulkanTest(
        "eb1cf2682e10f4960b4bc912b5e898bb", "club-vulkan",
    ),
    Eldorado(
        "f0a191ae9c2b4ec2d134f03333fb6ec9", "eldorado"
    ),
    Gms(
        "c1c38c68ea0657ee8f96f54f8fc76c6b", "gmsd"
    ),
    Gmsl(
        "3aa1ceffd6b1b59fa07eaffa3f4cabfe", "gmslots"
    ),
    JoyCasino(
        "3d876dd51a0ece86597a1ca1f1059b5e", "joycasino"
    ),
    Pharaon(
        "2fddcb4ad1be1fc60de2cf6a87a32ee2", "pharaonbet"
    ),
    PharaonTest(
        "c7e100985f8f402a6e14f5ed6aaac4c8", "pharaonbet"
    ),
    Vulcan24(
        "0348a7b8b25931e478716996afa81edb", "vulkan24"
    ),
    Vulcan24Test(
        "6c187766fd8cd5fb5558532769dd8f57", "vulkan24"
    ),
    Vdeluxe(
        "7e2be7f809da385ffcd07c071af85d4b", "vdelux"
    ),
    Royal(
        "f8b95922dec62d542f9f166b35a6494a", "vulkanroyal"
    ),
    VulkanStars(
        "2cb8d51429e01ced966961000f6762dd", "vs"
    ),
    VulkanStarsTest(
        "49ee0ba2c201507880782dbff3388990", "vs"
    ),
    VerdeCasino(
        "ca3afdb7f4f2596b8a83b413cc9b513d",
        "verdecasino",
        analyticSubDomain = "stat"
    ),
    VulcanVegas(
        "b31f75a972b1db18162e49f0ca55b032",
        "vulkanvegas",
        analyticSubDomain = "stat"
    ),
    VulcanOnline(
        "f9a24257736646d1c857a1aa882c4f4f", "cvo",
    ),
    /**
     * The third positional argument fills adjustToken, and getAdjustToken returns it for this
     * tokenValue. Entries without one return the same empty string as an unknown token.
     */
    GgBet(
        "51175150c813d24f0a77bf48db5f3e0a",
        "ggbet",
        "ADJUST_APP_TOKEN_PLACEHOLDER_1",
        analyticSubDomain = "stat"
    ),
    GgBetCom(
        "e79ff151cb6704ca8efe709645ec828d",
        "ggbetcom",
        "ADJUST_APP_TOKEN_PLACEHOLDER_2",
        analyticSubDomain = "stat"
    ),

    /**
     * This tokenValue also appears in AppConstantWp. getAdjustToken adds the Smen map after the Wp
     * map, and Kotlin's map plus keeps the right-hand value for a repeated key, so this entry's
     * adjustToken is the one returned.
     */
    Maxbet(
        "1e98eb18f58ee9411043af1025238369", "mbs"
    ),

    /**
     * This entry and the nine after it all send analyticId "vbet" to the "stat" subdomain. They
     * differ only in tokenValue.
     */
    VulcanbetCom(
        "f52e74710e86567d9fa7032c60ceeb5b",
        "vbet",
        analyticSubDomain = "stat"
    ),

    VulcanbetCom1(
        "d6ceec797f6b546c8493a6021a0a32bd",
        "vbet",
        analyticSubDomain = "stat"
    ),

    VulcanbetCom2(
        "c11bbe5b969ea4ff22ceaf1d99f4a5bc",
        "vbet",
        analyticSubDomain = "stat"
    ),

    VulcanbetCom3(
        "a4d7f99580bff9ead69be6af3fb17af4",
        "vbet",
        analyticSubDomain = "stat"
    ),

    VulcanbetCom4(
        "934dd6ce18e5ffb64249a4cdf43b91b1",
        "vbet",
        analyticSubDomain = "stat"
    ),
    VulcanbetCom5(
        "8372fc4f00f811cc71972e710d28bff5",
        "vbet",
        analyticSubDomain = "stat"
    ),
    VulcanbetCom6(
        "7135279c4e3e6a1314178a3fae329165",
        "vbet",
        analyticSubDomain = "stat"
    ),
    VulcanbetCom7(
        "5092faed1115f2ea0b861a58a21e3991",
        "vbet",
        analyticSubDomain = "stat"
    ),
    VulcanbetCom8(
        "4c8210adb98581502f87baa29b3ae52e",
        "vbet",
        analyticSubDomain = "stat"
    ),
    VulcanbetCom9(
        "3e14ba1e02575540539ef562d1d24ec1",
        "vbet",
        analyticSubDomain = "stat"
    ),

    VulcanCasino(
        "414e48fbc1d31155e40b5a0c539efada",
        "vbetua",
        analyticSubDomain = "stat"
    ),

    SevenSlots(
        "05864cec2f7cb0e106a20d73d99667ee",
        "7slots",
    ),

    IceCasino(
        "728567dc57d8d3862933de93f477ac78",
        "icecasino",
        analyticSubDomain = "stat"
    ),

    Vulkan777(
        "a0fd1ce9075e8f8c562126b444f0dcb6",
        "vua",
    ),

    Slotoro(
        tokenValue = "07831ed54debf35bec39851f3c6525df",
        analyticId = "slotoro",
        analyticSubDomain = "stat"
    ),

    /**
     * This tokenValue also matches an AppConstantWp entry, so getAdjustToken returns this entry's
     * adjustToken for it.
     */
    Slotozal(
        tokenValue = "b718805cf72ea540a5f7715edc3edc90",
        analyticId = "szl",
    ),

    VipVulkan(
        tokenValue = "1464db7fc924de82859afa43dd4b91f9",
        analyticId = "vip-club",
    ),

    VulkanStavka(
        tokenValue = "e750f4c81b99240f550153029b5a0d1b",
        analyticId = "vulkanstavka",
        analyticSubDomain = "stat",
    ),

    VulkanChampion(
        tokenValue = "da7ca27c2aba89d64251ece80c75a76c",
        analyticId = "vulkanchampion",
        analyticSubDomain = "stat",
    ),
}
