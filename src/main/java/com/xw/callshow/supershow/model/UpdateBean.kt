package com.xw.callshow.supershow.model

/**
 * Answer of the update check: whether a newer version than the requested one exists, and which.
 */
class UpdateBean(
    val hasUpdate: Boolean,
    val versionCode: Int,
    val versionName: String?,
    val content: String?
)
