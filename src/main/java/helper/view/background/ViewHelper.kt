package helper.view.background

import android.view.View
import androidx.annotation.DrawableRes

object ViewHelper {

    fun setBackgroundRes(view: View, @DrawableRes res: Int) {
        view.setBackgroundResource(res)
    }
}
