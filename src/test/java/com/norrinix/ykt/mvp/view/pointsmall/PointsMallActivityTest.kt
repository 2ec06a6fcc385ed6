/*
 * Runs the points mall screen against the test server. With the TOKEN account it checks the expiry
 * line, the three point counts and the three products. It then switches to range 3 and checks the
 * one product left, the range_type sent and the id passed when that product is opened, and it
 * checks which screen each shortcut starts. Collapsing and expanding the app bar must turn the
 * title black and then white. A new account's range 2 must show the empty row.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.wxapi.newUser
import com.norrinix.ykt.App
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PointsMallActivityTest : AppTestBase() {

    @Test
    fun theMallShowsMyPointsAndTheProductsOfEachRangeAndOpensItsPages() {
        App.token = TOKEN
        val mall = open(PointsMallActivity::class.java)
        val rows = mall.findViewById<RecyclerView>(R.id.recycler)
        // The condition joins the header text and the row count, so the values read next come from
        // a fully loaded page.
        waitUntil { mall.findViewById<TextView>(R.id.tv_invalid_points).text == "2099-12-31过期积分" && rows.adapter!!.itemCount == 3 }
        // The ids are in the same order as the expected values: available 120, this quarter's new
        // 60, expiring 10.
        assertEquals(listOf("120", "60", "10"), listOf(R.id.tv_available_points_count, R.id.tv_quater_new_points_count, R.id.tv_invalid_points_count)
            .map { mall.findViewById<TextView>(it).text.toString() })
        mall.findViewById<View>(R.id.rb_3).performClick()
        waitUntil { texts(rows).contains("蓝牙耳机") && rows.adapter!!.itemCount == 1 }
        // The mall has already asked for the list once on opening, so last() picks the request
        // sent by the rb_3 tap.
        assertEquals("3", server.requests("mv2/user/goods/list").last().params["range_type"])
        rows.getChildAt(0).performClick()
        assertEquals("3", shadowOf(mall).nextStartedActivity.getStringExtra("id"))
        // Each pair is a view and the screen its tap must start. nextStartedActivity takes each
        // intent off the queue, so each check sees only the intent from its own tap.
        listOf(R.id.ll_points_apply to PointsApplyHistroyActivity::class.java, R.id.ll_points_records to PointsRecordListActivity::class.java,
            R.id.ll_points_orders to PointsOrderListActivity::class.java, R.id.tv_rules to BaseWebViewActivity::class.java).forEach { (id, page) ->
            mall.findViewById<View>(id).performClick()
            assertEquals(page.name, shadowOf(mall).nextStartedActivity.component!!.className)
        }

        val title = mall.findViewById<TextView>(R.id.tv_title)
        // The second false skips the animation, so the collapsed offset is reached at once.
        mall.findViewById<AppBarLayout>(R.id.appbar).setExpanded(false, false)
        waitUntil { title.currentTextColor == 0xFF000000.toInt() }
        mall.findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, false)
        waitUntil { title.currentTextColor == 0xFFFFFFFF.toInt() }

        App.token = newUser("13900000140")
        val empty = open(PointsMallActivity::class.java)
        // A new account still gets the three products of the default range, and only range 2 is
        // empty.
        waitUntil { empty.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount == 3 }
        empty.findViewById<View>(R.id.rb_2).performClick()
        waitUntil { texts(empty.findViewById(R.id.recycler)).contains("暂无数据") }
    }
}
