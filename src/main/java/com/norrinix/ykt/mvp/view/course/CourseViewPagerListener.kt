/*
 * Ties the course ViewPager to the video player: scrolling from page 0 or 1 slides the player
 * left, and it takes touches only on page 0.
 */
package com.norrinix.ykt.mvp.view.course

import androidx.viewpager.widget.ViewPager
import edu.melvora.swant.baselib.util.UiUtil

class CourseViewPagerListener constructor(private val activity: CourseLearningNewActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (position == 0 || position == 1) {
            // E.g. width 1080, position 0, offset 0.5 gives -540.
            activity.video_player?.translationX = -UiUtil.getScreenWidth(activity.mContext) * (position + positionOffset)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        activity.video_player?.touchable = position == 0
    }

}
