/*
 * Checks CollectionListActivity, the favourite lectures. Rows come from favourites added through
 * the api service before the screen opens, and the list shows the newest first. A row's img_right
 * starts the player, or shows an expiry toast for a certificate the user lacks. bt_delete cancels
 * the favourite on the server and drops the row. The second test times two deletes so that the
 * second tap lands while the first reply is still waiting for the main thread, and checks that
 * each delete removes the row it was tapped on.
 */
package com.norrinix.ykt.mvp.view.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.fragment.MineCalls
import com.norrinix.ykt.net.Net
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionListActivityTest : AppTestBase() {

    /**
     * Taps a child view of the row at an adapter position; the !! fails if that row has not been
     * laid out.
     */
    private fun RecyclerView.tap(row: Int, id: Int) = findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()

    @Test
    fun aFavouriteLectureOpensThePlayerAndRemovingItKeepsItGone() {
        // the player's star: a lecture of certificate 1, then one of certificate 2, which this user has not
        Net.getInstance().apiService.addToFavourite(TOKEN, 1, 1, 102, 5).toBlocking().first()
        // Blocking on first() makes sure the server holds both favourites before the list loads.
        Net.getInstance().apiService.addToFavourite(TOKEN, 2, 3, 302, 5).toBlocking().first()
        App.saveToken(TOKEN)
        var screen = open(CollectionListActivity::class.java)
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        // Newest first: row 0 is lecture 302 of certificate 2, and row 1 is lecture 102.
        waitUntil { screen.data.size == 2 }
        assertTrue(texts(recycler).containsAll(listOf("人力资源规划3.2 招聘渠道", "会计基础入门1.2 借贷记账法")))

        recycler.tap(1, R.id.img_right)
        val player = nextStarted(screen)
        assertEquals(CourseLearningNewActivity::class.java.name, player.component!!.className)
        // The player receives course_type 2 along with the row's ids.
        assertEquals(listOf(1, 1, 102, 2), listOf("cert_id", "course_id", "lecture_id", "course_type").map { player.getIntExtra(it, 0) })
        recycler.tap(0, R.id.img_right)
        waitForToast("证书已过学习期限")

        recycler.tap(0, R.id.bt_delete)
        waitUntil { screen.data.size == 1 }
        // Deleting row 0 cancels lecture 302.
        assertEquals("302", server.requests("mv2/user/course/cancel-lecture-favorite").last().params["lecture_id"])

        // A new screen loads again from the server, so the delete must have reached the server and
        // not only the adapter.
        screen = open(CollectionListActivity::class.java)
        waitUntil { screen.data.isNotEmpty() }
        assertEquals(listOf(102), screen.data.map { it.lecture_id })
    }

    @Test
    fun twoQuickDeletesRemoveTheirOwnRows() {
        // A new user keeps other tests' favourites out of the list.
        val token = MineCalls.newUser("13900000061")
        // Added in the order 101, 102, 302, so row 0 is 302 and row 1 is 102.
        for (lecture in listOf(101, 102, 302)) Net.getInstance().apiService.addToFavourite(token, 1, 1, lecture, 5).toBlocking().first()
        App.saveToken(token)
        val screen = open(CollectionListActivity::class.java)
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { screen.data.size == 3 }
        recycler.tap(0, R.id.bt_delete)
        // the first answer has come back, but the main thread has not handled it yet, when the next row is tapped
        while (server.requests("mv2/user/course/cancel-lecture-favorite").none { it.params["lecture_id"] == "302" } ||
            Net.instance.okHttpClient.dispatcher.runningCallsCount() > 0) Thread.sleep(10)
        // At this tap, row 1 still holds lecture 102 because the reply for 302 is not applied yet;
        // only 101 remaining proves that each delete removed its own row.
        recycler.tap(1, R.id.bt_delete)
        waitUntil { screen.data.size == 1 }
        assertEquals(listOf(101), screen.data.map { it.lecture_id })
    }
}
