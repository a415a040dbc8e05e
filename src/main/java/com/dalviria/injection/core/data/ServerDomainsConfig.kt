/*
 * Bodies of the domain-list request and response; response fields may be null.
 */
package com.dalviria.injection.core.data

data class ServerDomainsConfigRequest(val domains: List<String>)

data class ServerDomainsConfigResponse(val data: Data? = null) {
    data class Data(val domains: List<String>? = null)
}
