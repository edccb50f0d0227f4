package common.adapter.base.recycler.core

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The list adapter base of the app: BRVAH 3's BaseQuickAdapter under the app's own name, one row
 * layout per adapter. Subclasses bind a row in convert(holder, item).
 */
abstract class BaseRecAdapter<T, VH : BaseViewHolder>(
    @LayoutRes layoutResId: Int,
    data: MutableList<T>? = null
) : BaseQuickAdapter<T, VH>(layoutResId, data)
