/*
 * Opens the coupon screen with course ids, a product id and a coupon id in its intent. It checks
 * that those ids reach the course-list request and that the matching courses are listed. It then
 * taps a row and checks the detail screen that row starts.
 */
package com.norrinix.ykt.mvp.view.course

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImmediateUseActivityTest : AppTestBase() {
    @Test
    fun aCouponListsTheCoursesItAppliesToAndOpensOne() {
        val use = open(ImmediateUseActivity::class.java, Intent().putStringArrayListExtra("course_id", arrayListOf("1", "3"))
            .putStringArrayListExtra("product_id", arrayListOf("5")).putExtra("coupon_id", "13"))
        assertEquals("立即使用", use.findViewById<TextView>(R.id.tv_title).text)
        val list = use.findViewById<RecyclerView>(R.id.useRecycler)
        waitUntil { list.childCount == 3 }
        val asked = server.requests("mv2/course/course-list").last().params
        // The two course ids go out joined as "1,3" under course_id[], the product id goes out as
        // classroom_id[], and the coupon id is passed on unchanged.
        assertEquals(listOf("1,3", "5", "13"), listOf(asked["course_id[]"], asked["classroom_id[]"], asked["coupon_id"]))
        assertEquals(listOf("会计基础入门", "人力资源规划", "职场技能训练营"), titles(list))
        clickRow(list, 2)
        val next = nextStarted(use)
        assertEquals(CourseDetaliActivity::class.java.name, next.component!!.className)
        // The third row carries id 5, which was given only as a product id, and it opens with type
        // 3.
        assertEquals("5", next.getStringExtra("course_id"))
        assertEquals(3, next.getIntExtra("type", 0))
    }
}
