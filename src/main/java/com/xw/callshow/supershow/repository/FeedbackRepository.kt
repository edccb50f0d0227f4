/*
 * Passes a feedback submission to the remote data source and returns its ResultData unchanged,
 * with no mapping or caching.
 */
package com.xw.callshow.supershow.repository

import com.xw.callshow.supershow.model.FeedbackBean
import com.xw.callshow.supershow.model.ResultData

class FeedbackRepository(
    private val feedbackRemoteDataSource: RemoteDataSource
) {
    suspend fun feedback(bean: FeedbackBean): ResultData<String> {
        return feedbackRemoteDataSource.feedback(bean)
    }
}
