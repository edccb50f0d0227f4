package com.xw.callshow.supershow.model

/**
 * Envelope of the app backend's answers: code 200 means success, message tells why otherwise.
 */
class ApiResponse<T>(val code: Int, val message: String?, val data: T)
