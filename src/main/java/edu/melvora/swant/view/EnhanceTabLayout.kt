package edu.melvora.swant.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

/**
 * A TabLayout whose tabs keep the titles given to addTab; the pager's own page titles are not
 * used.
 */
class EnhanceTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val tabLayout = TabLayout(context)

    init {
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun addTab(title: String) {
        tabLayout.addTab(tabLayout.newTab().setText(title))
    }

    /**
     * Selecting a tab shows its page. Callers add TabLayout.TabLayoutOnPageChangeListener to the
     * pager for the other direction.
     */
    fun setupWithViewPager(viewPager: ViewPager?) {
        if (viewPager != null) tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }
}
