/*
 * Answer to get-url; result and its url may each be null.
 */
package com.dalviria.injection.server.yellow.response

data class GetUrlResultYs(val result: Result? = null) {
    data class Result(val url: String? = null)
}
