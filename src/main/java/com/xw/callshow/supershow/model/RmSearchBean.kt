package com.xw.callshow.supershow.model

/**
 * Hot search words of the ring tab.
 */
class RmSearchBean {
    var data: List<String>? = null
}
