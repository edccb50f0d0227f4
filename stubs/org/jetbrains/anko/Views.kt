// Stand-in for Anko's View.backgroundResource (org.jetbrains.anko, not served): a set-only property.
package org.jetbrains.anko

import android.view.View

var View.backgroundResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = setBackgroundResource(value)
