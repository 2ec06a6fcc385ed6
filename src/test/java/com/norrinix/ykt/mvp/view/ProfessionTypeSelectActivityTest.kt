/*
 * Tests the class-choice screen. listed opens it and waits for the three classes the server lists,
 * and chooseSecond taps the second row and then the next button. For a signed-in user the choice
 * is saved on the server and MainActivityV2 opens with class_id 2. For a visitor the choice is
 * kept in preferences and no class-choose request is sent. Pressing next with nothing chosen only
 * shows a toast.
 */
package com.norrinix.ykt.mvp.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.post
import com.norrinix.account.register
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfessionTypeSelectActivityTest : AppTestBase() {

    private fun listed(): ProfessionTypeSelectActivity {
        val screen = open(ProfessionTypeSelectActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        // Position 2 is the third row, so waiting for it means all three are bound before their
        // texts are compared.
        waitUntil { list.findViewHolderForAdapterPosition(2) != null }
        assertEquals(listOf("财会金融", "人力资源", "办公技能"), texts(list))
        return screen
    }

    /** Picks the second class and goes on, returning the screen that opens next. */
    private fun chooseSecond() = listed().let {
        // Position 1 is the second class, which both cases expect to carry id 2.
        it.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        it.findViewById<View>(R.id.bt_next).performClick()
        nextStarted(it)
    }

    @Test
    fun aSignedInUsersChoiceIsKeptByTheServerAndOpensItsMainScreen() {
        val token = register("13900000061")
        App.saveToken(token)
        val next = chooseSecond()
        assertEquals(MainActivityV2::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("class_id", 0))
        // The server's login-info now answers with the chosen class_id.
        assertEquals(2, post("mv2/user/index/login-info", "user_ticket" to token)["class_id"].asInt)
    }

    @Test
    fun withNoneChosenItAsksForOneAndAVisitorsChoiceIsStored() {
        listed().findViewById<View>(R.id.bt_next).performClick()
        waitForToast("请选择一个分类")
        val next = chooseSecond()
        assertEquals(2, next.getIntExtra("class_id", 0))
        assertEquals(2, prefs.getInt(Const.SP.VISITER_CLASS_ID, 0))
        assertTrue(prefs.getBoolean(Const.SP.IS_VISITER, false))
        assertTrue(server.requests("mv2/user/cert/class-choose").isEmpty())
    }
}
