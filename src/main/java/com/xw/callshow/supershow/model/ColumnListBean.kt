package com.xw.callshow.supershow.model

import java.io.Serializable

/**
 * One page of ringtones of a ring column, also the answer of the keyword search.
 */
class ColumnListBean {
    var data: List<Data>? = null

    class Data : Serializable {
        var id: String? = null
        var title: String? = null
        var singer: String? = null

        /** Cover image URL. */
        var imgurl: String? = null

        /** Audio file URL (.aac). */
        var audiourl: String? = null

        /** Whether this row is the one playing. */
        var playing = false
    }
}
