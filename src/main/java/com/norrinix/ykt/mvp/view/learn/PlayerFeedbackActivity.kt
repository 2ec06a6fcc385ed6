/*
 * Collects a report of a playback problem for a lecture and submits it. onCreate reads isAudio,
 * course_id and lecture_id from the intent and stores the two ids in fields on
 * CourseLearningActivity, which the submit request later reads back. Checking a radio button sets
 * type from that button's position. The submit button sends type, the free text and the media
 * kind, then closes the screen once the request succeeds.
 */
package com.norrinix.ykt.mvp.view.learn

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Objects

class PlayerFeedbackActivity : BaseBarActivity() {
    /**
     * Read from the isAudio extra, defaulting to 0; only the value 1 is sent as "audio", and any
     * other value is sent as "video".
     */
    var is_audio = -1
    var type = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_feedback)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null) {
            is_audio = intent.getIntExtra("isAudio", 0)
            // These assignments overwrite whatever CourseLearningActivity held before, so other
            // readers of those fields see this lecture from now on.
            CourseLearningActivity.course_id = intent.getIntExtra("course_id", 0)
            CourseLearningActivity.lecture_id = intent.getIntExtra("lecture_id", 0)
        }
        val activity = this
        // Maps the checked button's child index to a category: index 0 gives "1", index 1 gives
        // "2", and the last child gives "other"; with four buttons, the third gives "3" and the
        // fourth gives "other".
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { radioGroup, i ->
            for (listId in 0 until radioGroup.childCount) {
                if (radioGroup.getChildAt(listId).id == i) {
                    if (listId == radioGroup.childCount - 1) {
                        activity.type = "other"
                    } else {
                        activity.type = (listId + 1).toString()
                    }
                }
            }
        }
        findViewById<Button>(R.id.bt_submit).setOnClickListener {

            val otherReason = findViewById<EditText>(R.id.et_message).text.toString()

            // type stays empty until a button is checked, which blocks submitting without a
            // category; the free text may be empty.
            if (activity.type.isEmpty()) {
                activity.showToast("请选择分类")
            } else {
                Net.getInstance().apiService.addPlayerFeedBack(type, otherReason,if(is_audio==1) "audio" else "video",CourseLearningActivity.course_id, CourseLearningActivity.lecture_id)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<Objects>>(activity) {
                            override fun onSuccess(t: BR<Objects>?) {
                                activity.showToast("提交成功")
                                finish()
                            }
                        })
            }
        }
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("播放问题反馈")
    }
}
