package com.ixlevia.photostudio.visual.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import addons.AddOnsFragment
import addons.TagsFragment
import java.util.ArrayList

class AddOnsPagerAdapter(
    fragmentActivity: FragmentActivity,
    viewPager: ViewPager2,
    fragmentArgsList: ArrayList<FragmentArgs>
) : SwipeyTabsPagerAdapter(fragmentActivity, viewPager, fragmentArgsList) {

    override fun createTabFragment(tabBundle: FragmentArgs): Fragment {
        // The tags tab gets its own fragment
        return if (tabBundle.tabId == 1600) {
            // Tab id 1600 gets TagsFragment; any other id falls back to AddOnsFragment. Both
            // get the tab's bundle unchanged.
            TagsFragment.newInstance(tabBundle.bundle)
        } else {
            AddOnsFragment.newInstance(tabBundle.bundle)
        }
    }
}
