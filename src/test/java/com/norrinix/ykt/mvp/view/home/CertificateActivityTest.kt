/*
 * Tests the certificate catalogue: tabs for the classes the server lists, and the certificates of
 * the chosen class. The signed-in test expects a new choice to be saved in prefs, posted to the
 * server and returned in the user's details. The visitor test expects nothing posted. Picking
 * through PopActivity returns a tab index and a class id, which the catalogue applies to its tab
 * and to MainActivityV2's companion fields.
 */
package com.norrinix.ykt.mvp.view.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.PopActivity
import com.norrinix.ykt.mvp.view.post
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CertificateActivityTest : AppTestBase() {

    private fun catalogue(): CertificateActivity {
        // typeName and class_id choose the class shown first, and class 1 is the first tab.
        val catalogue = open(CertificateActivity::class.java, Intent().putExtra("typeName", "财会金融").putExtra("class_id", 1))
        waitUntil { texts(catalogue.window.decorView).contains("初级会计职业能力证书") }
        return catalogue
    }

    private fun CertificateActivity.tab() = findViewById<TabLayout>(R.id.tab)

    @Test
    fun theCatalogueShowsTheClassesAndTheCertificatesOfTheChosenOneAndKeepsTheChoice() {
        App.saveToken(TOKEN)
        // The saved class_id makes the signed-in user start on class 1.
        prefs.edit().putInt("class_id", 1).apply()
        val catalogue = catalogue()
        assertEquals(listOf("财会金融", "人力资源", "办公技能"), (0 until catalogue.tab().tabCount).map { catalogue.tab().getTabAt(it)!!.text })
        // the class list is kept under its version, where the main screen reads it
        assertEquals(1, prefs.getInt(Const.SP.CLASS_TYPE_V2_VERSION, 0))
        // The class list is stored under the key suffixed with its version, here _1.
        assertTrue(prefs.getString(Const.SP.CLASS_TYPE_V2 + "_1", "")!!.contains("人力资源"))

        // Tab 1 holds class 2, so tab positions and class ids differ by one in this data.
        catalogue.tab().getTabAt(1)!!.select()
        waitUntil { texts(catalogue.window.decorView).contains("人力资源管理师技能证书") }
        assertEquals("人力资源", catalogue.findViewById<android.widget.TextView>(R.id.tv_title).text)
        assertEquals(2, prefs.getInt("class_id", 0))
        // The choice is posted without blocking the UI, so the server log is polled for a request
        // with class_id 2.
        waitUntil { server.requests("mv2/user/cert/class-choose").any { it.params["class_id"] == "2" } }
        // Reading the user's detail back shows the server stored class 2.
        assertEquals(2, post("mv2/user/info/detail", "user_ticket" to TOKEN)["data"].asJsonObject["class_id"].asInt)

        catalogue.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        // The first certificate of class 2 has id 2, which is passed on as a string extra.
        assertEquals("2", nextStarted(catalogue).getStringExtra("cert_id"))
        catalogue.findViewById<View>(R.id.tv_right).performClick()
        val more = nextStarted(catalogue)
        assertEquals(BaseWebViewActivity::class.java.name, more.component!!.className)
        assertEquals(Const.URL.MORE, more.getStringExtra("url"))
    }

    @Test
    fun theClassPickerReturnsItsChoiceAndTheTabFollows() {
        // Counting before opening shows that a visitor's catalogue posts no choice of its own.
        val chosenBefore = server.requests("mv2/user/cert/class-choose").size
        val catalogue = catalogue()
        // a visitor's choice stays on the device
        assertEquals("", server.requests("mv2/cert/list").last().params["user_ticket"].orEmpty())
        assertEquals(chosenBefore, server.requests("mv2/user/cert/class-choose").size)
        catalogue.findViewById<View>(R.id.iv_tab_right).performClick()
        // The picker is started for a result, so it is read from the for-result record.
        val pick = shadowOf(catalogue).nextStartedActivityForResult
        assertEquals(PopActivity::class.java.name, pick.intent.component!!.className)

        val pop = open(PopActivity::class.java, pick.intent)
        // Empty texts are dropped, leaving five classes. Child 2 is the third of them.
        assertEquals(listOf("职业资格", "财会金融", "人力资源", "技能提升", "办公技能"), texts(pop.findViewById(R.id.recycler)).filter { it.isNotEmpty() })
        pop.findViewById<RecyclerView>(R.id.recycler).getChildAt(2).performClick()
        assertTrue(pop.isFinishing)
        val chosen = shadowOf(pop).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(pop).resultCode)
        // The result carries tab index 1 and class id 2.
        assertEquals(listOf(1, 2), listOf(chosen.getIntExtra("index", -1), chosen.getIntExtra("id", 0)))

        // The result is delivered to the catalogue by hand, as the system would after the picker
        // finishes.
        shadowOf(catalogue).receiveResult(pick.intent, Activity.RESULT_OK, chosen)
        assertEquals(1, catalogue.tab().selectedTabPosition)
        // The choice also lands in MainActivityV2's companion fields typeName and class_id.
        assertEquals(listOf("人力资源", 2), listOf(MainActivityV2.typeName, MainActivityV2.class_id))
        waitUntil { texts(catalogue.window.decorView).contains("人力资源管理师技能证书") }
    }
}
