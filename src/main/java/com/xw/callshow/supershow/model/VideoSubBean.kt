package com.xw.callshow.supershow.model

/**
 * Video categories of the content server: data.cols holds the categories of the requested root
 * column; an entry may hold its own nested cols.
 */
class VideoSubBean {
    var data: DataDTO? = null

    class DataDTO {
        var id: String? = null
        var name: String? = null
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            var id: String? = null
            var name: String? = null
            var cols: List<ColsDTO>? = null

            /** Set by the home screen for the category strip; not part of the server's answer. */
            var selected = false
        }
    }
}
