package com.xw.callshow.supershow.model

/**
 * Result of a backend call: the data, or the exception that ended it.
 */
sealed class ResultData<out T : Any> {
    data class Success<out T : Any>(val data: T) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
}
