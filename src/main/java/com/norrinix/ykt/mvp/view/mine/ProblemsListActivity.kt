/*
 * Shows two pages of ProblemsListFragment, one built with "problem" and one with "reply", in a
 * ViewPager with a pair of radio buttons acting as tabs. Touching a radio button moves the pager,
 * and selecting a page, by swipe or by touch, checks the matching radio button, so the two stay in
 * step.
 */
package com.norrinix.ykt.mvp.view.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import androidx.viewpager.widget.ViewPager
import com.norrinix.R
import com.norrinix.ykt.mvp.view.fragment.ProblemsListFragment
import edu.melvora.swant.baselib.common.adapter.FragmentsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseActivity

class ProblemsListActivity : BaseActivity() {

    lateinit var adapter: FragmentsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_problems_list)
        adapter = FragmentsPagerAdapter(supportFragmentManager)
        adapter!!.addFragment(ProblemsListFragment("problem"), "我的提问")
        adapter!!.addFragment(ProblemsListFragment("reply"), "我的回答")
        // Pages 0 and 1 follow the order of the addFragment calls. Returning false leaves the
        // touch to the radio button, so it still becomes checked. The page changes as soon as a
        // touch starts, not on release.
        findViewById<RadioButton>(R.id.rb_left).setOnTouchListener { view, motionEvent ->
            findViewById<ViewPager>(R.id.vp).currentItem = 0
            return@setOnTouchListener false
        }
        findViewById<RadioButton>(R.id.rb_right).setOnTouchListener { view, motionEvent ->
            findViewById<ViewPager>(R.id.vp).currentItem = 1
            return@setOnTouchListener false
        }

        findViewById<ViewPager>(R.id.vp).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                if (position == 0) findViewById<RadioButton>(R.id.rb_left).isChecked = true else findViewById<RadioButton>(R.id.rb_right).isChecked = true
            }

        })
        findViewById<ViewPager>(R.id.vp).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view -> onBackPressed() }
    }
}
