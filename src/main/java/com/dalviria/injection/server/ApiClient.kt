package com.dalviria.injection.server

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The one client for Api; every call names its full URL.
 */
object ApiClient {
    val api: Api by lazy {
        Retrofit.Builder()
            .baseUrl("https://localhost/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }
}
