/*
 * A tab pager adapter in which every tab, whatever its id, shows a TextStyleFragment built from
 * that tab's bundle.
 */
package com.ixlevia.photostudio.visual.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.ixlevia.photostudio.visual.components.TextStyleFragment
import java.util.ArrayList

class ClipartsPagerAdapter(
    fragmentActivity: FragmentActivity,
    viewPager: ViewPager2,
    fragmentArgsList: ArrayList<FragmentArgs>
) : SwipeyTabsPagerAdapter(fragmentActivity, viewPager, fragmentArgsList) {

    /**
     * The bundle is passed on unchanged; the tab id and text are used only by the base adapter.
     */
    override fun createTabFragment(tabBundle: FragmentArgs): Fragment = TextStyleFragment.newInstance(tabBundle.bundle)
}
