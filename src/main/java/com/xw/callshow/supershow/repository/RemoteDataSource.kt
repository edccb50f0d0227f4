/*
 * Sends feedback and update-check requests through a service client and turns each reply into
 * ResultData. The methods feedback and getUpdateStatu wrap the request methods in safeApiCall. A
 * reply code of 200 gives Success with the reply data; any other code puts the reply message into
 * an IOException inside Error.
 */
package com.xw.callshow.supershow.repository

import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.model.FeedbackBean
import com.xw.callshow.supershow.model.ResultData
import com.xw.callshow.supershow.model.UpdateBean
import com.xw.callshow.supershow.model.UpdateRequest
import com.xw.callshow.supershow.util.safeApiCall
import java.io.IOException

class RemoteDataSource {

    suspend fun feedback(bean: FeedbackBean): ResultData<String> {
        return safeApiCall {
            requestFeedback(bean)
        }
    }

    suspend fun getUpdateStatu(request: UpdateRequest): ResultData<UpdateBean> {
        return safeApiCall {
            updateStatu(request)
        }
    }

    suspend fun updateStatu(request: UpdateRequest): ResultData<UpdateBean> {
        // A new client is built with TYPE_APP on each call rather than kept in a field.
        val service = CXCoomonCXRetrofitClient(CXCoomonCXRetrofitClient.TYPE_APP).service
        val response = service.getUpdate(request)
        // Only code 200 counts as success; any other code, such as 404, comes back as an Error
        // value instead of a thrown exception.
        return if (response.code == 200) {
            ResultData.Success(response.data)
        } else {
            ResultData.Error(IOException("Failed to ${response.message}"))
        }
    }

    suspend fun requestFeedback(bean: FeedbackBean): ResultData<String> {
        val service = CXCoomonCXRetrofitClient(CXCoomonCXRetrofitClient.TYPE_APP).service
        val response = service.getFeedResult(bean)
        return if (response.code == 200) {
            ResultData.Success(response.data)
        } else {
            ResultData.Error(IOException("Failed to get feedback${response.message}"))
        }
    }
}
