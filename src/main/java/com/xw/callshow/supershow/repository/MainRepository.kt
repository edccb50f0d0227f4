/*
 * Forwards an update check to the remote data source's getUpdateStatu, which wraps the network
 * call, and returns that ResultData as is.
 */
package com.xw.callshow.supershow.repository

import com.xw.callshow.supershow.model.ResultData
import com.xw.callshow.supershow.model.UpdateBean
import com.xw.callshow.supershow.model.UpdateRequest

class MainRepository(
    private val mainDatasource: RemoteDataSource
) {
    suspend fun getUpdate(request: UpdateRequest): ResultData<UpdateBean> {
        return mainDatasource.getUpdateStatu(request)
    }
}
