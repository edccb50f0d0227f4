package viewkit.core.core

import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Styles a title text view with an image (drawable or mipmap) as its background, e.g. an "add"
 * icon.
 */
fun setTextStyle(textView: TextView, @DrawableRes res: Int) {
    textView.setBackgroundResource(res)
}
