package com.xw.callshow.supershow.model

/**
 * Update check sent to the app backend with the installed version.
 */
class UpdateRequest(val versionCode: Int, val versionName: String?)
