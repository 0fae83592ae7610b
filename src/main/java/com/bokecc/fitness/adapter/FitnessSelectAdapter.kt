/*
 * Pager adapter that serves fragments and tab titles from two parallel lists by position. The page
 * count comes from the fragment list alone, so the title list must be at least as long.
 */
package com.bokecc.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FitnessSelectAdapter protected constructor(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    private lateinit var fragments: List<Fragment>
    private lateinit var titles: List<String>

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The position stays below getCount(), which is fragments.size, so a shorter titles list
        // throws IndexOutOfBoundsException here.
        return titles[position]
    }
}
