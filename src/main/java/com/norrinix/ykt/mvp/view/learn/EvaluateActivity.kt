/*
 * Lets the user rate a course on three star bars, add an optional message and submit the result to
 * the server. onCreate reads the course, certificate, title and any earlier feedback from the
 * launching intent, fills the form and wires the listeners. A shared rating listener keeps each
 * bar's label current and enables submit only once all three bars are above zero. A click on
 * submit posts the truncated ratings and the message. On success the activity returns the average
 * score and course id to its caller after a one-second delay.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.google.gson.JsonObject
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CourseFeadback
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import java.util.HashMap

/**
 * The activity is its own click listener, but only the submit button is registered with it.
 */
class EvaluateActivity : BaseBarActivity(), View.OnClickListener {
    var title: String? = null
    var cert_id: Int? = 0
    var course_id: Int? = 0
    var feedback: CourseFeadback? = null
    /**
     * One listener serves all three bars. It rechecks every bar for the submit state, then uses
     * the bar's id to choose which label to update.
     */
    var states_callback: RatingBar.OnRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { bar, _, _ ->
        val rb1 = findViewById<RatingBar>(R.id.rb1).rating
        findViewById<Button>(R.id.bt_submit).isEnabled =
            rb1 > 0 && findViewById<RatingBar>(R.id.rb2).rating > 0 && findViewById<RatingBar>(R.id.rb3).rating > 0
        when (bar?.id) {
            R.id.rb1 -> {
                val tve = findViewById<TextView>(R.id.tv1)
                tve?.text = getEvalute(bar.rating.toInt())
            }
            R.id.rb2 -> {
                val tve = findViewById<TextView>(R.id.tv2)
                tve?.text = getEvalute(bar.rating.toInt())
            }
            R.id.rb3 -> {
                val tve = findViewById<TextView>(R.id.tv3)
                tve?.text = getEvalute(bar.rating.toInt())
            }
        }
    }
    /**
     * Only the submit id is handled. Any other view id falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_submit -> {
                val msg = findViewById<EditText>(R.id.et).text.toString()
                // All values are sent as strings. Each rating is truncated to an Int, so a 3.5
                // rating is sent as "3". App.token must be non-null here.
                Net.instance.apiService.submitCourseFeedback(
                    HashMap<String, String?>().apply {
                        put("course_id", "${course_id}")
                        put("cert_id", "${cert_id}")
                        put("course_content", "${findViewById<RatingBar>(R.id.rb1).rating.toInt()}")
                        put("teacher_expression", "${findViewById<RatingBar>(R.id.rb2).rating.toInt()}")
                        put("video_production", "${findViewById<RatingBar>(R.id.rb3).rating.toInt()}")
                        put("message", msg)
                        put("user_ticket", App.token!!)
                        put("platform", "3")
                    }
                ).compose(RxUtil.applySchedulers())
                    .subscribe(object : NESubscriber<BR<JsonObject>>(this) {
                        override fun onSuccess(t: BR<JsonObject>?) {
                            T.show("提交成功")
                            // The one-second delay keeps the success toast on screen before the
                            // activity closes.
                            findViewById<Button>(R.id.bt_submit)?.postDelayed(Runnable {
                                // The returned score is the plain average of the untruncated
                                // ratings. For example, 4, 5 and 3 give 4.0, while 4.5, 5 and 3
                                // give about 4.17.
                                setResult(
                                    Activity.RESULT_OK,
                                    Intent().putExtra(
                                        "score",
                                        (findViewById<RatingBar>(R.id.rb1).rating
                                                + findViewById<RatingBar>(R.id.rb2).rating
                                                + findViewById<RatingBar>(R.id.rb3).rating) / 3
                                    ).putExtra("course_id", course_id)
                                )
                                finish()
                            }, 1000)
                        }
                    })
            }
        }
    }

    /**
     * Ratings are truncated before lookup, so 3.5 gives the label for 3. A rating below 1 shows no
     * label; any other value outside 1–5 falls to the else label.
     */
    private fun getEvalute(int: Int) = when (int) {
        0 -> ""
        1 -> "很差"
        2 -> "较差"
        3 -> "一般"
        4 -> "很棒"
        5 -> "超赞"
        else -> "突破天际啦"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluate)
        setToolbar(findViewById<View>(R.id.toolbar))
        // Each extra is read only if present. A missing extra leaves the field's default: title
        // and feedback null, ids 0.
        intent.run {
            if (hasExtra("title")) {
                title = getStringExtra("title")
            }
            if (hasExtra("course_id")) {
                course_id = getIntExtra("course_id", 0)
            }
            if (hasExtra("cert_id")) {
                cert_id = getIntExtra("cert_id", 0)
            }
            if (hasExtra("feedback")) {
                feedback = getParcelableExtra("feedback") as CourseFeadback?
            }
        }
        // Without a title the prompt view keeps its layout text.
        if (title != null) findViewById<TextView>(R.id.tv)?.run {
            text = "你觉得《$title》怎么样?"
        }
        // Updates the counter after each edit to the current character count over 300.
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_tag).text = "${s.toString().length}/300"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Listeners are attached before any preset ratings are applied. Setting a bar's rating in
        // code also notifies the listener, so preset ratings update their labels.
        findViewById<RatingBar>(R.id.rb1).setOnRatingBarChangeListener(states_callback)
        findViewById<RatingBar>(R.id.rb2).setOnRatingBarChangeListener(states_callback)
        findViewById<RatingBar>(R.id.rb3).setOnRatingBarChangeListener(states_callback)
        // Earlier feedback must have all three ratings and a message non-null, or the !! calls
        // throw.
        feedback?.run {
            findViewById<RatingBar>(R.id.rb1).rating = course_content!!.toFloat()
            findViewById<RatingBar>(R.id.rb2).rating = teacher_expression!!.toFloat()
            findViewById<RatingBar>(R.id.rb3).rating = video_production!!.toFloat()
            findViewById<EditText>(R.id.et).setText(message!!)
            // Repeats the listener's rule so the button state matches the preset ratings, even if
            // none of them changed a bar.
            val rb1 = findViewById<RatingBar>(R.id.rb1).rating
            findViewById<Button>(R.id.bt_submit).isEnabled =
                rb1 > 0 && findViewById<RatingBar>(R.id.rb2).rating > 0 && findViewById<RatingBar>(R.id.rb3).rating > 0
        }
        findViewById<Button>(R.id.bt_submit).setOnClickListener(this)
    }

    /**
     * Called from onCreate. It adds the back icon and a fixed page title in place of the course
     * title.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("课程评价")
    }
}
