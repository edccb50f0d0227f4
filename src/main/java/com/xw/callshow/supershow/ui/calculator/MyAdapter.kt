package com.xw.callshow.supershow.ui.calculator

import android.content.Context
import androidx.fragment.app.Fragment
import u306fu306fu3042u306fu304du304du307eu307eu307e.u307eu307eu304du306fu307eu3042u306fu304du304du304d.u3042u306fu3042u304du306fu304du306fu3042u3042u307e.u304du304du304du306fu307eu306fu3042u304du304du306f_2
import u306fu306fu3042u306fu304du304du307eu307eu307e.u307eu307eu304du306fu307eu3042u306fu304du304du304d.u3042u306fu3042u304du306fu304du306fu3042u3042u307e.u307eu3042u3042u306fu307e_2

/**
 * Pages come from a fixed list in order: position N is fragments[N].
 */
class MyAdapter(
    var mContext: Context,
    fm: u307eu3042u3042u306fu307e_2,
    var fragments: List<Fragment>
) : u304du304du304du306fu307eu306fu3042u304du304du306f_2(fm) {

    override fun getItem(position: Int): Fragment {
        // position must be in 0 until fragments.size, or indexing throws
        // IndexOutOfBoundsException.
        return fragments[position]
    }

    override fun getCount(): Int {
        // An empty list gives zero pages.
        return fragments.size
    }
}
