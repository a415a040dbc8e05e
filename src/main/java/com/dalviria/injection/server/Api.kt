/*
 * Retrofit interface in which every call returns an RxJava Observable. Most methods take a full
 * address through @Url and per-call header maps. getNews is the only one whose relative path
 * resolves against the Retrofit base URL.
 */
package com.dalviria.injection.server

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface Api {
    @GET
    @Headers(
        "Accept: application/json"
    )
    /**
     * Adds a fixed Accept: application/json header on top of the supplied map.
     */
    fun get(@Url url: String, @HeaderMap headersMap: Map<String, String>): Observable<String>

    @GET
    fun get2(@Url url: String, @HeaderMap headersMap: Map<String, String>): Observable<String>

    @Headers(
        "Accept: application/json"
    )
    @POST
    fun post(
        @Url url: String,
        @Body analytics: String,
        @HeaderMap headersMap: Map<String, String>
    ): Observable<String>

    /**
     * Both fixed headers are always sent, and no caller-supplied headers are added.
     */
    @Headers(
        "Accept: application/json",
        "X-Analytic: Analytic_request"
    )
    @POST
    fun sendAccountAnalytic(@Url url: String, @Body analytics: String): Observable<String>

    @GET
    fun sandAnalytics(@Url url: String): Observable<String>

    @POST
    fun postConfigs(
        @Url url: String,
        @HeaderMap headersMap: Map<String, String>,
        @Body config: String
    ): Observable<String>

    @GET("get-news")
    fun getNews(@HeaderMap headersMap: Map<String, String>): Observable<String>

    /**
     * Returns the raw ResponseBody so image bytes are not converted to a string.
     */
    @GET
    fun downloadImage(@Url imgUrl: String): Observable<ResponseBody>
}
