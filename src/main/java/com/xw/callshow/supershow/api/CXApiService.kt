package com.xw.callshow.supershow.api

import com.xw.callshow.supershow.model.ApiResponse
import com.xw.callshow.supershow.model.ColumnListBean
import com.xw.callshow.supershow.model.FeedbackBean
import com.xw.callshow.supershow.model.RmSearchBean
import com.xw.callshow.supershow.model.UpdateBean
import com.xw.callshow.supershow.model.UpdateRequest
import com.xw.callshow.supershow.model.VideoListBean
import com.xw.callshow.supershow.model.VideoSubBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Calls of the content server (client type 4: keys a, id, px = page index, ps = page size, tc)
 * and of the app backend (client type 2: code/message/data envelope).
 */
interface CXApiService {

    /** The column with the given id and its categories (cols). */
    @GET("video/sub")
    suspend fun getVideoSub(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): VideoSubBean

    /** Page px of ps videos of category id. */
    @GET("video/list")
    suspend fun getVideoList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): VideoListBean

    /** Page px of ps ringtones of ring column id. */
    @GET("ring/list")
    suspend fun getColumnList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    /** Hot search words of the ring tab (key a). */
    @GET("ring/hot")
    suspend fun getHotSearch(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): RmSearchBean

    /** Page px of ps ringtones whose title or singer contains the keyword kw. */
    @GET("ring/search")
    suspend fun getSearchList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    /** Whether a newer version than the request's exists. */
    @POST("update")
    suspend fun getUpdate(@Body request: UpdateRequest): ApiResponse<UpdateBean>

    /** Sends feedback; data is the backend's reply text. */
    @POST("feedback")
    suspend fun getFeedResult(@Body bean: FeedbackBean): ApiResponse<String>
}
