/*
 * Shows a three-page swipeable introduction of images and, from the last page, asks for runtime
 * permissions before moving on to the login screen. onCreate builds three ImageViews loaded
 * through Glide, hands them to a ViewsPagerAdapter and attaches it to vp. A page-change listener
 * keeps iv's selected position in step with the page and shows tv_skip only on the last page. A
 * click on tv_skip starts the permission request, and onStop pauses this activity's Glide loads.
 */
package com.norrinix.common

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.shareboard.IndicatorView
import com.norrinix.R
import com.norrinix.account.LoginActivity

import edu.melvora.swant.baselib.common.adapter.ViewsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseActivity

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_introduce.*

class IntroduceActivity : BaseActivity(), View.OnClickListener {

    // Nullable and public, but set in onCreate just before the addView calls, so the safe calls
    // there act on the new instance.
    var adapter: ViewsPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduce)
        adapter = ViewsPagerAdapter()
        val view1 = ImageView(mContext).also { Glide.with(this).load(R.mipmap.introduce1).into(it) }
        val view2 = ImageView(mContext).also { Glide.with(this).load(R.mipmap.introduce2).into(it) }
        val view3 = ImageView(mContext).also { Glide.with(this).load(R.mipmap.introduce3).into(it) }
        // The count of 3 here must match the three views added to the adapter below, so changing
        // the page set means changing these numbers too.
        iv.setPageCount(3)
        iv.setIndicator(3, 3)
        // Colors are ARGB ints. 0xff666666 is larger than Int.MAX_VALUE, so as a literal it is a
        // Long and needs toInt(), which keeps the same bits as a negative Int. 0x33666666 already
        // fits in an Int.
        iv.setIndicatorColor(0x33666666, 0xff666666.toInt())
        vp.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position 2 is the last of the three zero-based pages, so tv_skip can be tapped only
            // once the user reaches the end. INVISIBLE rather than GONE keeps its space in the
            // layout, so the layout does not shift as pages change.
            override fun onPageSelected(position: Int) {
                iv.setSelectedPosition(position)
                if (position == 2) {
                    tv_skip.visibility = View.VISIBLE
                } else {
                    tv_skip.visibility = View.INVISIBLE
                }
            }

        })
        adapter?.addView(view1, "1")
        adapter?.addView(view2, "2")
        adapter?.addView(view3, "3")
        vp.adapter = adapter
        tv_skip.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_skip -> {
                // If none of the four permissions is granted, the subscriber does nothing. The
                // user stays on this page and can tap tv_skip again to ask again.
                RxPermissions(this)
                        .requestEach(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.CALL_PHONE
                        )
                        .subscribe(object : Consumer<Permission> {
                            // Grants that come later in the same request would pass the granted
                            // check again, so this flag keeps LoginActivity from being started
                            // more than once.
                            private var started = false
                            // requestEach emits one Permission per requested name, so this runs
                            // for each of the four. The first granted one opens the login screen and
                            // closes this one.
                            override fun accept(t: Permission) {
                                if (t.granted && !started) {
                                    started = true
                                    startActivity(Intent(mContext, LoginActivity::class.java))
                                    finish()
                                } else {
                                    if (t.shouldShowRequestPermissionRationale) {

                                    }
                                }
                            }


                        })

            }
        }
    }

    // Pauses the requests bound to this activity while it is not visible.
    override fun onStop() {
        super.onStop()
        Glide.with(this).pauseRequests()
    }
}
