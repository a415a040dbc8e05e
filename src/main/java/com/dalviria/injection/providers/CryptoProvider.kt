package com.dalviria.injection.providers

/**
 * The salts are hidden strings of the code's own; this build holds no way to read them, so it
 * decodes nothing and signatures are made without the salt.
 */
class CryptoProvider {
    fun decrypt(value: String): String? = null
}
