package com.bokecc.live.course

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bokecc.dance.fragment.AbsTabFragment

/**
 * The course page's tabs, one fragment each.
 */
class CourseFragmentAdapter(fm: FragmentManager, private val fragments: List<AbsTabFragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
