/*
 * Tests NoteEditActivity writing a note on lecture 101 of course 1, then reading it back in
 * NotesListActivity and NoteDetialActivity. It also checks that empty content sends no request.
 * When a picture is picked, it is uploaded, and the note save then carries the picture's path. The
 * write helper signs in, opens the editor and fills in the content.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteEditActivityTest : AppTestBase() {

    private fun write(content: String): NoteEditActivity {
        App.saveToken(TOKEN)
        val edit = open(NoteEditActivity::class.java, Intent().putExtra("course_id", 1).putExtra("lecture_id", 101))
        edit.findViewById<EditText>(R.id.et_content).setText(content)
        return edit
    }

    @Test
    fun aNoteOnALectureIsKeptListedAndShownInItsDetail() {
        val edit = write("有借必有贷,借贷必相等")
        edit.findViewById<CheckBox>(R.id.cb_public).isChecked = true
        edit.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Checking cb_public sends is_open as "1".
        assertEquals("1", server.requests("mv2/user/note/save").last().params["is_open"])

        val list = open(NotesListActivity::class.java)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { list.data.isNotEmpty() }
        assertEquals("有借必有贷,借贷必相等", list.data.first().content)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = nextStarted(list)
        // The list row opens the note with int course_id and lecture_id; that Intent is reused to
        // open the detail screen.
        assertEquals(listOf(1, 101), listOf("course_id", "lecture_id").map { open.getIntExtra(it, 0) })
        val detail = open(NoteDetialActivity::class.java, open)
        waitUntil { texts(detail.window.decorView).contains("有借必有贷,借贷必相等") }
    }

    @Test
    fun anEmptyNoteSendsNothingAndAPictureIsUploadedBeforeTheNote() {
        // The count is taken first because recorded requests build up across the test; the same
        // count afterwards shows nothing was saved.
        val saved = server.requests("mv2/user/note/save").size
        val empty = write("")
        empty.findViewById<View>(R.id.bt_submit).performClick()
        // Lets pending tasks run so that a stray save request would already be recorded.
        waitUntil { true }
        assertFalse(empty.isFinishing)
        assertEquals(saved, server.requests("mv2/user/note/save").size)

        val edit = write("资产负债表")
        pickPicture(edit, edit.findViewById(R.id.tv_select), "note.png")
        edit.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { edit.isFinishing }
        // The upload carries note.png, and the saved note's picture path ends with that file name,
        // so the upload happened first.
        assertEquals(listOf("note.png"), server.requests("mv2/index/images-upload").last().files)
        assertTrue(server.requests("mv2/user/note/save").last().params["picture"]!!.endsWith("note.png"))
    }
}
