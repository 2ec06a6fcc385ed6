/*
 * Shows the user's gift vouchers on two swipeable pages, usable and unusable, each a
 * MyGiftListFragment, with a tab strip kept in step with the pager. onCreate sets up the toolbar
 * and then initView, which builds both fragments, the pager adapter and the tab links. Switching
 * pages reports an analytics event.
 */
package com.norrinix.ykt.mvp.view.mine

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import com.norrinix.R
import com.norrinix.ykt.mvp.view.fragment.MyGiftListFragment
import edu.melvora.swant.baselib.common.adapter.FragmentsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.view.EnhanceTabLayout

/**
 *
 * 我的礼券列表
 */
class MyGiftActivity : BaseBarActivity(), View.OnClickListener {
    private var mViewPager: ViewPager? = null
    var mEnhanceTabLayout: EnhanceTabLayout? = null
    //可使用的礼券列表
    var availableList:MyGiftListFragment? = null
    //不可用的礼券列表
    var unavailableList: MyGiftListFragment? = null
    /**
     * Read only in initView: any value above zero opens the pager on the second (unusable) page,
     * so it has to be set before onCreate runs.
     */
    @JvmField
    var index: Int = 0

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_gift)
        val tool = findViewById<View>(R.id.toolbar)
        setToolbar(tool)

        initView()
    }
    private fun initView(){
        mViewPager = findViewById<ViewPager>(R.id.view_pager)
        mEnhanceTabLayout = findViewById<EnhanceTabLayout>(R.id.enhance_tablayout)
        mEnhanceTabLayout?.addTab("可使用")
        mEnhanceTabLayout?.addTab("不可用")

        //可使用的礼券列表数据
        availableList = MyGiftListFragment.newInstance(1)
        //不可用的礼券列表数据
        unavailableList = MyGiftListFragment.newInstance(0)

        // The order of addFragment sets the page index: page 0 is the usable list and page 1 the
        // unusable one, matching the order of the tabs added above.
        val adapter = FragmentsPagerAdapter(supportFragmentManager)
        adapter.addFragment(availableList!!, "availableList")
        adapter.addFragment(unavailableList!!, "unavailableList")
        mViewPager?.setAdapter(adapter)

        if (mViewPager != null) {
            // Swipes are also passed to the inner tabLayout, so its selected tab follows the page.
            mViewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mEnhanceTabLayout?.tabLayout))
        }
        mEnhanceTabLayout?.setupWithViewPager(mViewPager)
        if (index > 0) {
            mViewPager?.setCurrentItem(1)
        }

        //切换页面时上报统计事件
        mViewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {

                // Page 0 reports the first event id, and any other page reports the second.
                MobclickAgent.onEvent(mContext, if (i == 0) "v4_train_plan" else "v4_train_optional")
            }

            override fun onPageScrollStateChanged(i: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

    override fun onStop() {
        super.onStop()
        // Pauses the Glide image loads tied to this activity while it is stopped.
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "我的礼券"
    }
}
