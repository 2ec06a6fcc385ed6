/*
 * Shows a three-page swipeable introduction of Lottie animations, then opens the login screen.
 * onCreate sets the first-launch flag, fills the pager adapter and registers the page listener. It
 * plays the first animation directly, since ViewPager reports no selection for the starting page.
 * Each selection plays that page's animation, moves the indicator and shows skip only on the last
 * page.
 */
package com.norrinix.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.umeng.socialize.shareboard.IndicatorView
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const

import edu.melvora.swant.baselib.common.adapter.ViewsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseActivity

class Introduce2Activity : BaseActivity(), View.OnClickListener {

    var adapter: ViewsPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduce)
        // Set as soon as this screen opens, so the flag is saved even if the user leaves without
        // pressing skip.
        App.sp?.edit()?.putBoolean(Const.SP.FIRST_TAG, true)?.apply()
        adapter = ViewsPagerAdapter()
        var lottie1 = layoutInflater.inflate(R.layout.lottie1, null) as LottieAnimationView
        var lottie2 = layoutInflater.inflate(R.layout.lottie2, null) as LottieAnimationView
        var lottie3 = layoutInflater.inflate(R.layout.lottie3, null) as LottieAnimationView
        findViewById<IndicatorView>(R.id.iv).setPageCount(3)
        findViewById<IndicatorView>(R.id.iv).setIndicator(3,3)
        findViewById<IndicatorView>(R.id.iv).setIndicatorColor(0x33666666, -0x99999a)
        findViewById<ViewPager>(R.id.vp).setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Any position above 1 falls to else, so with three pages index 2 plays the third
                // animation.
                when (position) {
                    0 -> lottie1.playAnimation()
                    1 -> lottie2.playAnimation()
                    else -> lottie3.playAnimation()
                }
                findViewById<IndicatorView>(R.id.iv).setSelectedPosition(position)
                // INVISIBLE keeps the button's space in the layout, so nothing shifts when it
                // appears on index 2.
                findViewById<Button>(R.id.tv_skip).visibility = if (position == 2) View.VISIBLE else View.INVISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Add order fixes page order: lottie1 is index 0, matching the when branches and the
        // indicator's count of 3.
        adapter?.addView(lottie1, "1")
        adapter?.addView(lottie2, "2")
        adapter?.addView(lottie3, "3")
        findViewById<ViewPager>(R.id.vp).adapter = adapter
        findViewById<Button>(R.id.tv_skip).setOnClickListener(this)
        lottie1.playAnimation()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_skip -> {
                startActivity(Intent(mContext, AccountLoginActivity::class.java))
                // Finishing removes this screen, so back from login does not return to the
                // introduction.
                finish()
            }
        }
    }

}
