/*
 * Serves a fixed fragment list as pager pages, one per entry in list order, with getCount equal to
 * the list size.
 */
package com.xw.callshow.supershow.ui.calculator

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentManager

class MyAdapter(
    var mContext: Context,
    fm: FragmentManager,
    var fragments: List<Fragment>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
