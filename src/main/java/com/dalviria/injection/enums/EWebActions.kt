/*
 * Three-way choice: reload the URL, don't reload, or do nothing.
 */
package com.dalviria.injection.enums

enum class EWebActions {
    RELOAD_URL,
    NOT_RELOAD,
    NOTHING
}
