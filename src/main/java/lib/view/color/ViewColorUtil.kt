package lib.view.color

import android.view.View
import androidx.annotation.ColorInt

object ViewColorUtil {

    /**
     * Fills view with the colour (ARGB), e.g. a divider line.
     */
    fun setColor(view: View, @ColorInt color: Int) {
        view.setBackgroundColor(color)
    }
}
