// Stand-in for Anko's support-v4 startActivity (org.jetbrains.anko, not served), on androidx fragments.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * No extras here, unlike Anko's vararg pairs.
 */
inline fun <reified T : Activity> Fragment.startActivity() {
    startActivity(Intent(requireActivity(), T::class.java))
}
