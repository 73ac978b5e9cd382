/*
 * Pages a ViewPager over a fixed list of already-built views, one per position. The page object is
 * the view itself, so adding, removing and identity matching all use the same list entry by
 * position.
 */
package com.zenbezo.minishare.ui.activity.groupchat

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * @ClassName: ExpressionPagerAdapter
 * @Package: com.zenbezo.minishare.ui.activity.groupchat
 */
class ExpressionPagerAdapter(val views: List<View>) : PagerAdapter() {
    override fun destroyItem(arg0: ViewGroup, arg1: Int, arg2: Any) {
        (arg0 as ViewPager).removeView(views[arg1])
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(arg0: ViewGroup, arg1: Int): Any {
        (arg0 as ViewPager).addView(views[arg1])
        return views[arg1]
    }

    override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
        // This identity check holds because instantiateItem returns the very view it added.
        return arg0 === arg1
    }
}
