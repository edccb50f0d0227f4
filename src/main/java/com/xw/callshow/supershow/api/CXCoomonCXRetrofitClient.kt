/*
 * Builds a Retrofit CXApiService for one of two path prefixes on a shared server root. Each
 * instance has its own Retrofit but reuses one OkHttpClient, and the root is read when the client
 * is constructed.
 */
package com.xw.callshow.supershow.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client: type 4 is the content server (videos, ringtones), 2 the app backend (update,
 * feedback). Both live on the server set in [serverUrl], which points at this machine.
 */
class CXCoomonCXRetrofitClient(type: Int) {

    /**
     * Built once per instance from serverUrl's value at that moment; changing serverUrl later
     * affects only clients created after the change.
     */
    val service: CXApiService = Retrofit.Builder()
        .baseUrl(baseUrl(type))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CXApiService::class.java)

    companion object {
        const val TYPE_APP = 2
        const val TYPE_CONTENT = 4

        /**
         * Root URL of the server (stubs' StubServer), ending with "/". Taken from the system
         * property callshow.server.url, else http://127.0.0.1:8866/; tests set it to their server.
         */
        @JvmStatic
        var serverUrl: String = System.getProperty("callshow.server.url") ?: "http://127.0.0.1:8866/"

        // Shared by every instance, along with its connection pool and these timeouts.
        private val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        // Every type other than 2 goes to "content/", 3 included; Retrofit requires a base URL
        // ending in "/", so serverUrl must end in one too.
        fun baseUrl(type: Int): String =
            if (type == TYPE_APP) serverUrl + "app/" else serverUrl + "content/"
    }
}
