/*
 * Wraps a suspending call so that its exceptions come back as a value.
 */
package com.xw.callshow.supershow.util

import com.xw.callshow.supershow.model.ResultData
import kotlinx.coroutines.CancellationException

/**
 * Runs a backend call; any exception it throws (no network, bad answer) becomes ResultData.Error.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops instead of reporting an Error.
        throw e
    } catch (e: Exception) {
        ResultData.Error(e)
    }
}
