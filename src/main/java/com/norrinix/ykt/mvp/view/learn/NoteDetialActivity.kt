/*
 * Loads a single note, identified by the `id`, `course_id` and `lecture_id` extras of the
 * launching intent, and shows its text. The note detail request runs once in `onCreate`. On
 * success, the note's `content` is written into `tv_content`. A right-side toolbar text is
 * registered in `setToolbar` with this activity as its click handler.
 */
package com.norrinix.ykt.mvp.view.learn

import android.os.Bundle
import android.view.View

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.Note

import edu.melvora.swant.baselib.common.base.BaseBarActivity

import kotlinx.android.synthetic.main.activity_note_detial.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NoteDetialActivity : BaseBarActivity(), View.OnClickListener {

    var id = 0
    var course_id = 0
    var lecture_id = 0
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "笔记详情"
        // `this` becomes the click handler for the toolbar text, so taps on it are routed to
        // `onClick`.
        setRightText("分享", this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_detial)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null) {
            // Each missing extra becomes 0, and those zeros are still passed to `getNoteDetial`.
            id = intent.getIntExtra("id", 0)
            course_id = intent.getIntExtra("course_id", 0)
            lecture_id = intent.getIntExtra("lecture_id", 0)
        }
        Net.getInstance().apiService
            .getNoteDetial(App.token, course_id, lecture_id, id)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Note>>(this) {
                override fun onSuccess(t: BR<Note>?) {
                    // If the response or its `content` is null, the text is set to null and the
                    // TextView shows nothing.
                    tv_content.text = t?.data?.content
                }
            })
    }

    override fun onClick(v: View) {
    }
}
