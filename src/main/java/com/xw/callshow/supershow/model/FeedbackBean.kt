package com.xw.callshow.supershow.model

/**
 * Feedback text sent to the app backend.
 */
class FeedbackBean(val content: String)
