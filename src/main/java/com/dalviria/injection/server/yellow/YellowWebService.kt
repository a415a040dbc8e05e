/*
 * A Retrofit service for the YS server's get-url, firebase and guid POSTs, with a client that
 * follows the stored YS domain. Each read of api rebuilds the base URL from
 * SharedStoreYellow.domain, so SharedStoreYellow.initStore has to have set that domain first. The
 * getter is synchronized, so two threads cannot both build a client and overwrite each other's
 * cache.
 */
package com.dalviria.injection.server.yellow

import com.dalviria.injection.core.withScheme
import com.dalviria.injection.firebase.FirebaseYsRequest
import com.dalviria.injection.firebase.GuidYsRequest
import com.dalviria.injection.server.yellow.requsts.GetUrlRequestYs
import com.dalviria.injection.server.yellow.response.GetUrlResultYs
import com.dalviria.injection.shared.SharedStoreYellow
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface YellowStoneService {
    @POST("get-url")
    fun getUrl(@Body request: GetUrlRequestYs): Observable<GetUrlResultYs>

    @POST("firebase")
    fun sendFirebase(@Body request: FirebaseYsRequest): Observable<Response<Unit>>

    @POST("guid")
    fun sendGuid(@Body request: GuidYsRequest): Observable<Response<Unit>>
}

/**
 * The YS server, at the address that SharedStoreYellow keeps.
 */
object YellowWebService {
    private var client: Pair<String, YellowStoneService>? = null

    /**
     * One client for the address, made again only when the address changes.
     */
    val api: YellowStoneService
        @Synchronized get() {
            val baseUrl = SharedStoreYellow.domain.removeSuffix("/").withScheme() + "/"
            // The cached client is reused while the address is unchanged; a new domain builds a
            // new client and replaces the cached one.
            client?.takeIf { it.first == baseUrl }?.let { return it.second }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(YellowStoneService::class.java)
                .also { client = baseUrl to it }
        }
}
