package com.xw.callshow.supershow.model

import java.io.Serializable

/**
 * One page of videos of a category from the content server.
 */
class VideoListBean {
    var data: List<DataDTO>? = null

    class DataDTO : Serializable {
        var id: String? = null
        var title: String? = null

        /** Cover image URL. */
        var imgurl: String? = null

        /** Video file URL (.mp4). */
        var videourl: String? = null
    }
}
