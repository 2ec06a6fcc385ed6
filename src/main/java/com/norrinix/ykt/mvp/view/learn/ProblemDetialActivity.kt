/*
 * Shows one question with its replies and offers a way to write an answer. onCreate reads the
 * question id, course_id, lecture_id and is_user_reply from the intent. It binds CommentAdapter to
 * data with an empty view and sends those four values, plus App.token, in a single detail request.
 * On success the replies are appended, and the header views are filled with the question's
 * content, time, course name and lecture name. Tapping the bottom bar opens AnswerActivity for the
 * same question.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.CommentAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.Comment
import com.norrinix.ykt.net.stract.ProblemDetial
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.ViewHelper
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ProblemDetialActivity : BaseBarActivity() {
    /**
     * Question id from the intent; it is 0 when the extra is missing, as are the other three ints.
     */
    var id = 0
    var data = arrayListOf<Comment>()
    lateinit var adapter: CommentAdapter
    var course_id = 0
    var lecture_id = 0
    /**
     * Only passed on, unchanged, to getProblemDetial; nothing on this screen branches on it.
     */
    var is_user_reply = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_problem_detial)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null) {
            id = intent.getIntExtra("id", 0)
            course_id = intent.getIntExtra("course_id", 0)
            lecture_id = intent.getIntExtra("lecture_id", 0)
            is_user_reply = intent.getIntExtra("is_user_reply", 0)
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        adapter = CommentAdapter(data)
        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setEmptyView(ViewHelper.createEmptyView(mContext, R.mipmap.empty_problem_detial, "暂无答案","快来撰写答案吧"))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        val activity = this
        // Only the question id is passed to AnswerActivity, under the key "id".
        findViewById<FrameLayout>(R.id.fl_bottom).setOnClickListener {
            startActivity(Intent(mContext, AnswerActivity::class.java)
                    .putExtra("id", id))
        }
        Net.getInstance().apiService.getProblemDetial(App.token, course_id, lecture_id, id, is_user_reply)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ProblemDetial>>(activity) {
                    override fun onSuccess(t: BR<ProblemDetial>?) {
                        // A null or empty reply list leaves data empty, so the empty view stays
                        // shown; the header below is filled in either case.
                        if ((t?.data?.reply_list?.size ?: 0) > 0) {
                            data.addAll(t?.data?.reply_list!!)
                            adapter.notifyDataSetChanged()
                        }
                        findViewById<TextView>(R.id.tv_content).setText(t?.data?.detail?.content)
                        findViewById<TextView>(R.id.tv_time).setText(t?.data?.detail?.add_time)
                        // The header line reads as the course name, a bar, then the lecture name,
                        // for example "Math | Lecture 3".
                        findViewById<TextView>(R.id.tv_course_title).setText(t?.data?.detail?.course_name + " | " + t?.data?.detail?.lecture_name)
                    }
                })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("问题详情")
    }
}
