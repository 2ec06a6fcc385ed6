/*
 * Lets the user apply for credit: a spinner picks a credit type from App.creditType, initView
 * builds one input row per entry of that type, and each row's TextWatcher stores the typed text on
 * select_type's entries. Pictures picked through PictureSelector are inserted into images ahead of
 * a trailing placeholder item that opens the gallery. On submit, onClick checks commitable(),
 * uploads any pictures first and keeps their returned urls in data, then messages hander, whose
 * handleMessage sends the application and closes the activity with RESULT_OK.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.ScoreValue

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.common.adapter.UploadImageAdapter
import edu.melvora.swant.common.bean.FileInfo

import org.json.JSONObject

import java.util.Objects

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ApplyForScoreActivity : BaseBarActivity(), View.OnClickListener {
    /**
     * Created in onCreate with a limit of 8 and the shared images list, so changes to images show
     * after notifyDataSetChanged.
     */
    lateinit var adapter: UploadImageAdapter
    /**
     * Set by initView from the spinner choice; the row watchers write each entry's commit on this
     * object, and onClick refuses to submit while it is null.
     */
    var select_type: ScoreValue? = null
    /**
     * Urls returned by the picture upload; left null when the user picked no pictures, and passed
     * to applyCredit either way.
     */
    var data: ArrayList<String>? = null
    // Sends the credit application with the filled entries, remark and uploaded image urls
    var hander = object : Handler() {
        override fun handleMessage(msg: Message) {
            val mObj = JSONObject()
            // Only entries with non-empty text become keys, so optional fields left blank are
            // absent from the JSON rather than sent as empty strings.
            select_type?.entries!!.forEach {
                if (!SUtil.isEmpty(it.commit))
                    mObj.put(it.key, it.commit)
            }
            val content = mObj.toString()
            val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
            Log.i("content", content)
            Net.getInstance().apiService
                .applyCredit(App.token!!, content, select_type!!.code!!, data, remark)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<Objects>>(this@ApplyForScoreActivity) {
                    override fun onSuccess(t: BR<Objects>?) {
                        showToast("申请成功")
                        // RESULT_OK tells the caller the application was accepted; failures fall
                        // to NESubscriber and leave the activity open.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_submit -> {
                // commitable() is only reached when a type is chosen, so the !! cannot hit a null
                // select_type.
                if (select_type != null && select_type?.commitable()!!) {
                    // images always ends with the placeholder added in onCreate, so a size of 1
                    // means no real picture and the upload is skipped.
                    if (images.size > 1) {
                        Net.getInstance().apiService
                            .uploadFiles(FeedbackActivity.getBody(FeedbackActivity.getFiles(images)))
                            .unsubscribeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NESubscriber<BR<ArrayList<String>>>(this) {
                                override fun onStart() {
                                    super.onStart()
                                    showProgressDialog()
                                }

                                override fun onSuccess(t: BR<ArrayList<String>>?) {
                                    dismissProgressDialog()
                                    t?.data?.let {
                                        // An empty url list sends nothing, so the application is
                                        // only posted once the upload has produced urls.
                                        if (it.size > 0) {
                                            data = it
                                            hander.sendEmptyMessage(0)
                                        }
                                    }
                                }

                                // Dismissed again here as well as in onSuccess, so the dialog
                                // closes even when the success path returns early.
                                override fun onCompleted() {
                                    super.onCompleted()
                                    dismissProgressDialog()
                                }
                            })
                    } else
                        hander.sendEmptyMessage(0)
                } else
                    showToast("请完善必填项")
            }
        }
    }

    /**
     * Picked pictures go in front at index 0, keeping the placeholder FileInfo as the last element
     * that onItemClick checks for.
     */
    var images = ArrayList<FileInfo>()
    var content: String? = ""
    var name = ""
    var code = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score_apply)
        setToolbar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // App.creditType must be non-null before this activity starts; the spinner positions map
        // one-to-one onto its elements.
        findViewById<Spinner>(R.id.et_type).adapter = ArrayAdapter(this, R.layout.spinner_item, App.creditType!!)
        findViewById<Spinner>(R.id.et_type).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each change of type rebuilds the input rows, discarding text typed for the
                // previous type.
                initView(App.creditType!![position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(mContext, 4)
        // The empty FileInfo is the add button; it is the last grid cell and is never uploaded as
        // a picture.
        images.add(FileInfo())
        adapter = UploadImageAdapter(8, images, R.layout.item_upload_file)
        adapter.setInfoView(findViewById(R.id.tv_image_info))
        adapter.setOnItemClickListener { _, _, position ->
            Log.i("playing_position", position.toString())
            // Only the last cell, the placeholder, opens the gallery; other cells are left to the
            // adapter.
            if (position == images.size - 1)
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(9 - images.size)
                    .imageSpanCount(4)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .imageFormat(PictureMimeType.ofPNG())
                    .isZoomAnim(true)
                    .isCompress(true)
                    .showCropFrame(false)
                    .cutOutQuality(20)
                    .queryMaxFileSize(15f)
                    .minimumCompressSize(100)
                    .synOrAsy(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    private fun initView(scoreValue: ScoreValue) {
        // Entries are read and written through the result of scoreValue.clone(), not through the
        // App.creditType element itself.
        select_type = scoreValue.clone()
        // Clears rows left by an earlier type before inflating the new ones.
        findViewById<LinearLayout>(R.id.ll_contents).removeAllViews()
        for (i in 0 until select_type?.entries!!.size) {
            val view = layoutInflater.inflate(R.layout.item_score_entry, null)
            view.findViewById<TextView>(R.id.tv_key).text = select_type!!.entries!![i].value + ":"
            // Entries with required == 1 get the required-marker suffix on their hint.
            view.findViewById<EditText>(R.id.et_content).hint =
                select_type!!.entries!![i].hint + if (select_type!!.entries!![i].required == 1) "(必填)" else ""
            val index = i
            view.findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The watcher writes into the entry at the same position as its row, so the
                    // entry order must match the row order built by this loop.
                    select_type!!.entries!![index].commit = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            findViewById<LinearLayout>(R.id.ll_contents).addView(view)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Runs only for RESULT_OK on the gallery request; a cancelled pick changes
                    // nothing.
                    PictureSelector.obtainMultipleResult(data)?.let {
                        if (it.isNotEmpty()) {
                            if (it.size != 0) {
                                // Each picked item is stored by its compressPath, and inserting at
                                // 0 keeps the placeholder last.
                                it.forEach { item ->
                                    images.add(0, FileInfo(1, item.compressPath))
                                }
                                adapter.notifyDataSetChanged()
                                // With 8 pictures plus the placeholder (size 9) the limit message
                                // shows; otherwise the remaining count is 9 minus size, e.g. size
                                // 4 gives 5.
                                findViewById<TextView>(R.id.tv_image_info).text =
                                    if (images.size == 9) "最多只支持8张图片哦"
                                    else "还可上传" + (9 - images.size) + "张图片，单张图片最大3兆"
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Called from onCreate; besides the base toolbar setup it turns on the back icon and sets the
     * screen title.
     */
    public override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "学分申报"
    }
}
