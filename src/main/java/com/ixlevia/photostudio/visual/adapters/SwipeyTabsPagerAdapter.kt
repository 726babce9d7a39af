/*
 * Drives a ViewPager2 from a mutable list of FragmentArgs. Each position maps both to a fragment
 * built by the subclass's createTabFragment and to a clickable label for ClipartSwipeyTabs. Tab
 * ids act as stable item ids, so addItem and removeItem can reorder the list while existing
 * fragments stay matched to their tabs.
 */
package com.ixlevia.photostudio.visual.adapters

import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixlevia.lib.R
import com.ixlevia.photostudio.visual.components.ClipartSwipeyTabs
import com.ixlevia.photostudio.visual.components.SwipeyTabProvider

abstract class SwipeyTabsPagerAdapter(
    private val fragmentActivity: FragmentActivity,
    private val viewPager: ViewPager2,
    private val fragmentArgsList: ArrayList<FragmentArgs>
) : FragmentStateAdapter(fragmentActivity), SwipeyTabProvider {

    /**
     * Lazy, so the inflater is created only when the first label is needed.
     */
    private val layoutInflater by lazy { LayoutInflater.from(fragmentActivity) }

    override fun createTabView(position: Int, root: ClipartSwipeyTabs): TextView {
        return (layoutInflater.inflate(R.layout.cliparts_swipey_tab_indicator, root, false) as TextView).apply {
            text = fragmentArgsList[position].tabText
            textSize = 20f
            setOnClickListener { viewPager.currentItem = position }
        }
    }

    override fun containsItem(itemId: Long): Boolean {
        // Lets FragmentStateAdapter decide which kept fragments still belong to a tab after the
        // list changes; this relies on tab ids being unique.
        return fragmentArgsList.any { it.tabId.toLong() == itemId }
    }

    override fun createFragment(position: Int): Fragment {
        return createTabFragment(fragmentArgsList[position])
    }

    /**
     * Gives SwipeyTabProvider the same count that the pager uses.
     */
    override fun getCount() = itemCount

    override fun getItemCount() = fragmentArgsList.size

    override fun getItemId(position: Int) = fragmentArgsList[position].tabId.toLong()

    fun addItem(position: Int, fragmentArgs: FragmentArgs) {
        fragmentArgsList.add(position, fragmentArgs)
        // A full refresh rebinds every position, and the stable ids let fragments of remaining
        // tabs survive.
        notifyDataSetChanged()
    }

    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id, so tab id 7 is found as f7;
     * the result is null past the end of the list or before the fragment exists.
     */
    fun findFragment(position: Int): Fragment? =
        if (position >= itemCount) null
        else fragmentActivity.supportFragmentManager.findFragmentByTag("f${getItemId(position)}")

    fun removeItem(position: Int) {
        fragmentArgsList.removeAt(position)
        notifyDataSetChanged()
    }

    protected abstract fun createTabFragment(fragmentArgs: FragmentArgs): Fragment
}
