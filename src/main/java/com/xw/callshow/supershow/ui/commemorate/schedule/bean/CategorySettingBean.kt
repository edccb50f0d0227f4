package com.xw.callshow.supershow.ui.commemorate.schedule.bean

import androidx.annotation.DrawableRes

/**
 * A schedule category: the built-in ones have ids 0 to 5, custom ones the list position they were
 * added at. imageString is the drawable shown on its tile, data its name.
 */
class CategorySettingBean(
    val id: Int,
    @DrawableRes val imageString: Int,
    var data: String
)
