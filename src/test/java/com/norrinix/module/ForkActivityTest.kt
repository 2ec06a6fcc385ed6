/*
 * Checks that ForkActivity routes an incoming ACTION_VIEW link. With no saved token it starts
 * AccountLoginActivity; once a token is saved it starts MainActivityV2 carrying the same Uri as
 * its data. In both cases it finishes itself.
 */
package com.norrinix.module

import android.content.Intent
import android.net.Uri
import com.norrinix.AppTestBase
import com.norrinix.account.AccountLoginActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.MainActivityV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForkActivityTest : AppTestBase() {
    private val link = Uri.parse("norrinix://course?id=1")

    @Test
    fun aLinkOpensTheMainScreenWithItsDataOnceSignedInElseTheLogin() {
        val out = open(ForkActivity::class.java, Intent(Intent.ACTION_VIEW, link))
        assertEquals(AccountLoginActivity::class.java.name, nextStarted(out).component!!.className)
        assertTrue(out.isFinishing)

        // Saving the token between the two opens is what switches the route, so the second open
        // has to come after it.
        App.saveToken(TOKEN)
        val signedIn = open(ForkActivity::class.java, Intent(Intent.ACTION_VIEW, link))
        val main = nextStarted(signedIn)
        assertEquals(MainActivityV2::class.java.name, main.component!!.className)
        assertEquals(link, main.data)
        assertTrue(signedIn.isFinishing)
    }
}
