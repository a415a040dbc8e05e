package com.dalviria.injection.firebase

import com.dalviria.injection.server.yellow.YellowWebService
import io.reactivex.Observable

data class FirebaseYsContainer(val token: String, val userId: String, val advertisingId: String)

data class FirebaseYsRequest(val appToken: String, val uuid: String, val firebaseToken: String, val sign: String)

data class GuidYsRequest(val appToken: String, val userId: String, val sign: String)

/**
 * Each send answers whether the YS server accepted it; a failed call is false, never an error.
 */
object YellowStoneApi {
    fun sendFirebase(request: FirebaseYsRequest): Observable<Boolean> =
        YellowWebService.api.sendFirebase(request).map { it.isSuccessful }.onErrorReturnItem(false)

    fun sendGuid(request: GuidYsRequest): Observable<Boolean> =
        YellowWebService.api.sendGuid(request).map { it.isSuccessful }.onErrorReturnItem(false)
}
