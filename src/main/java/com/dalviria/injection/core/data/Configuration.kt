package com.dalviria.injection.core.data

/**
 * The part of the saved configuration that the error screen reads.
 */
data class Configuration(
    val link: String? = null,
    val ref: String? = null,
    val params: Params = Params()
)

data class Params(val smenUrl: String? = null)
