/*
 * Body of the YS get-url request; userId may be null.
 */
package com.dalviria.injection.server.yellow.requsts

data class GetUrlRequestYs(
    val version: String,
    val applicationId: String,
    val projectId: String,
    val token: String,
    val userId: String? = null
)
