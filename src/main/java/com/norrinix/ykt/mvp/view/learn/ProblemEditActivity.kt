/*
 * Lets the user ask a question about a course lecture, with up to three pictures, and sends it to
 * the server. onCreate reads the course and lecture ids from the intent and routes the picker and
 * submit views to onClick, while onActivityResult stores the chosen media in selectList. On submit
 * with text, the chosen pictures are uploaded together through FeedbackActivity's helpers, and the
 * returned address list goes into urls before commitData posts the question. With no pictures,
 * urls becomes an empty list first. A successful post returns RESULT_OK and finishes.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.mine.FeedbackActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber

import edu.melvora.swant.baselib.common.base.BaseBarActivity

import java.util.Objects

import kotlinx.android.synthetic.main.activity_problem_edit.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ProblemEditActivity : BaseBarActivity(), View.OnClickListener {
    /**
     * Declared nullable but always holding a value, 0 by default; commitData unwraps them with !!,
     * so they must not be set to null.
     */
    var course_id: Int? = 0
    var lecture_id: Int? = 0
    var selectList: List<LocalMedia>? = null
    /**
     * Each submit replaces it, either with fresh upload results or an empty list, so addresses
     * from an earlier submit are not reused.
     */
    var urls: ArrayList<String>? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_submit -> {
                val content = et_content.text.toString()
                // Empty text does nothing.
                if (content.isNotEmpty()) {
                    // Upload the pictures, then submit the question with their URLs
                    if (selectList?.size ?: 0 > 0) {
                        // All selected pictures go up in one request; no progress dialog is shown,
                        // and every submit uploads again.
                        Net.getInstance().apiService.uploadFiles(
                            FeedbackActivity.getBody(
                                FeedbackActivity.getFiles(
                                    selectList!!
                                )
                            )
                        ).subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                                NESubscriber<BR<java.util.ArrayList<String>?>?>(this) {
                                override fun onSuccess(t: BR<java.util.ArrayList<String>?>?) {
                                    t?.data?.let {
                                        // An empty address list leaves urls unchanged and submits
                                        // nothing.
                                        if (it.size > 0) {
                                            urls = it
                                            commitData(content)
                                        }
                                    }
                                }
                            })
                    } else {
                        urls = ArrayList()
                        commitData(content)
                    }
                }
            }
            // Allows up to three images and the camera; request code 188 must match the one
            // checked in onActivityResult.
            R.id.tv_select -> PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(3)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCamera(true)
                .imageFormat(PictureMimeType.ofPNG())
                .isCompress(false)
                .showCropFrame(false)
                .minimumCompressSize(100)
                .forResult(188)
        }
    }

    private fun commitData(
        content: String
    ) {
        // urls is non-null here because it is set before every call, empty when no pictures were chosen.
        Net.getInstance().apiService.createProblem(
            App.getToken()!!,
            course_id!!,
            lecture_id!!,
            content,
            urls!!,
            if (cb_public.isChecked) 1 else 0,
            null
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects?>?>(this) {
                // The response body is not read; success alone reports RESULT_OK and closes the
                // screen.
                override fun onSuccess(t: BR<Objects?>?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("提问")
    }

    /**
     * Only a RESULT_OK result for request 188 replaces selectList, so cancelling keeps the
     * previous pictures.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    selectList = PictureSelector.obtainMultipleResult(data)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_problem_edit)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null) {
            // Integer.valueOf boxes the extra, 0 when absent, into the nullable field.
            course_id = Integer.valueOf(intent.getIntExtra("course_id", 0))
            lecture_id = Integer.valueOf(intent.getIntExtra("lecture_id", 0))
        }
        tv_select.setOnClickListener(this)
        bt_submit.setOnClickListener(this)
    }
}
