package com.xw.callshow.supershow.model

/**
 * EventBus message, e.g. "setCallPhone" after a call-show video was chosen.
 */
class MessageWrap(val message: String?)
