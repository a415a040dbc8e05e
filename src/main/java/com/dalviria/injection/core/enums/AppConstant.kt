package com.dalviria.injection.core.enums

import com.dalviria.injection.core.data.AppConfiguration

/**
 * Возвращает идентификатор Adjust для токена флейвора или пустую строку, если токен не найден
 */
fun String.getAdjustToken(): String {
    val mapWp = AppConstantWp.values().associate { it.tokenValue to it.adjustToken }
    val mapSmen = AppConstantSmen.values().associate { it.tokenValue to it.adjustToken }
    val mapYs = AppConstantYs.values().associate { it.tokenValue to it.adjustToken }
    // Later maps override earlier ones on equal keys, so Smen wins for tokens it shares with Wp
    // (MaxBet, Slotzal). Known tokens without an Adjust id also return an empty string.
    return (mapWp + mapSmen + mapYs).entries.firstOrNull { it.key == this }?.value ?: ""
}

/**
 * Возвращает true или false если текущий токен совпадает с флейвором Ws
 */
fun AppConfiguration.isFlavor(flavor: AppConstantWp): Boolean {
    // A token shared with Smen makes both overloads true.
    return token == flavor.tokenValue
}

/**
 * Возвращает true или false если текущий токен совпадает с флейвором Smen
 */
fun AppConfiguration.isFlavor(flavor: AppConstantSmen): Boolean {
    return token == flavor.tokenValue
}

/**
 * Возвращает true или false если текущий токен находится в списке флейворов
 */
fun AppConfiguration.isFlavorOfList(flavors: List<String>): Boolean {
    return flavors.contains(token)
}
