/*
 * Lets the user photograph or pick an ID-card image, uploads it through OssUpdatePresenter, then
 * sends the uploaded file's URL with accredit_id to the IDCardRecognition endpoint and forwards
 * the recognized fields to CertApplyActivity. Control runs from the image tap to a bottom sheet,
 * then a permission request, then the picker callback that fills select and previews it. The
 * submit button starts the upload, and the presenter answers through onUpdateSuccess or
 * onUpdatefaild. accredit_id and certType come from the saved bundle or the launching intent and
 * travel on to the next screen. A non-cancelable progress dialog opened at submit is closed only
 * by the failure callback or the recognition subscriber.
 */
package com.norrinix.ykt.mvp.view.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.IDCardBean

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.common.bean.FileInfo
import edu.melvora.swant.common.imagepicker.ImagePicker
import edu.melvora.swant.common.imagepicker.PSImagePickerProxy
import edu.melvora.swant.common.imagepicker.availablePath
import edu.melvora.swant.common.ossupdater.OssUpdatePresenter
import edu.melvora.swant.common.ossupdater.OssUpdateView
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils

import com.luck.picture.lib.entity.LocalMedia

import java.io.File

class IDCardRecognitionActivity : BaseBarMVPActivity<OssUpdatePresenter>(), View.OnClickListener, OssUpdateView {
    /**
     * Assigned in onCreate before any listener is registered, so the sheet, takePhoto and
     * onActivityResult can use it.
     */
    lateinit var picker: ImagePicker
    /**
     * Null until the picker returns an image, and the submit button refuses to upload while it is
     * null. onUpdateSuccess reads its url with !!, so the upload must leave a non-null url on it.
     */
    var select: FileInfo? = null
    var accredit_id = 0
    /**
     * A value of 1 sends the cert picture size onward, and any other value sends the skill_cert
     * size. Defaults to 1 when the intent has no extra.
     */
    var certType: Int? = 1
    /**
     * Saves both values so a recreated activity restores them instead of reading the intent again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("accredit_id", accredit_id)
        outState.putInt("certType", certType!!)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.putInt("accredit_id", accredit_id);
        outState.putInt("certType", certType!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved bundle takes priority over the intent. getInt returns 0 for a missing key.
        if (savedInstanceState != null) {
            accredit_id = savedInstanceState.getInt("accredit_id")
            certType = savedInstanceState.getInt("certType")
        } else {
            accredit_id = intent.getIntExtra("accredit_id", 0)
            certType = intent.getIntExtra("certType", 1)
        }
        setContentView(R.layout.activity_i_d_card_recognition)
        val toolbar: View = findViewById(R.id.toolbar)
        setToolbar(toolbar)
        presenter = OssUpdatePresenter(this, 2, 40)
        picker = object : PSImagePickerProxy(this@IDCardRecognitionActivity) {
            override fun onGetFilesSuccess(path: ArrayList<LocalMedia>) {
                super.onGetFilesSuccess(path)
                // Only the first returned item is kept, even if several were selected.
                val it = path[0]
                val s = it?.availablePath()!!
                select = FileInfo(1, s)
                //加载图片
                Glide.with(this@IDCardRecognitionActivity).load(File(s)).into(findViewById<ImageView>(R.id.iv))
            }
        }
        findViewById<View>(R.id.iv).setOnClickListener(this)
        // With no selection a message is shown and nothing is uploaded. Otherwise the progress
        // dialog opens and the presenter uploads select.
        findViewById<View>(R.id.bt_submit).setOnClickListener(ClickProxy {
            if (select == null) {
                T.show("请选择合适的证件照")
            } else {
                showProgressDialog(cancelable = false)
                LogUtils.e("ASSWTAG==============" + select)
                presenter?.getAccessKeyAndUpdateFiles(select)
            }
        })

        initSheetDialog()
    }

    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Builds the sheet once. Its click listeners are bound each time it is shown.
     */
    private fun initSheetDialog() {
        bottomSheetDialog = BottomSheetDialog(this)
        val view = View.inflate(this, R.layout.select_photo_dialog_bottom_sheet, null)
        bottomSheetDialog?.setContentView(view)
    }

    /**
     * setOnClickListener replaces any earlier listener, so opening the sheet repeatedly does not
     * stack handlers.
     */
    private fun showSheetDialog() {
        val layout: LinearLayout? = bottomSheetDialog?.findViewById(R.id.sheet_dialog_layout)
        // Each option dismisses the sheet right after starting its permission request. The
        // picker's result later arrives in onActivityResult.
        layout?.findViewById<LinearLayout>(R.id.ll_take)?.setOnClickListener {
            takePhoto()
            bottomSheetDialog?.dismiss()
        }
        layout?.findViewById<TextView>(R.id.tv_select)?.setOnClickListener {
            PermissionUtils.proxyRequestFilePermission(this@IDCardRecognitionActivity,
                    object : PermissionResultCallBack {
                        override fun onPermissionAllGranted() {
                            super.onPermissionAllGranted()
                            picker.selectPicture()
                        }
                    }, RxPermissions(this@IDCardRecognitionActivity)
            )
            bottomSheetDialog?.dismiss()
        }
        layout?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener() {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.show()
    }

    /**
     * picker.takePicture runs only after every requested permission is granted. Otherwise nothing
     * happens here.
     */
    private fun takePhoto() {
        PermissionUtils.proxyRequestTakePicturePermissions(
                this,
                object : PermissionResultCallBack {
                    override fun onPermissionAllGranted() {
                        super.onPermissionAllGranted()
                        picker.takePicture()
                    }
                }, RxPermissions(this), file = true
        )
    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("上传照片")
    }

    /**
     * Only the preview image is handled. Other views registered with this listener are ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv) {
            LogUtils.e("TYU=================1")
            showSheetDialog()
        }
    }

    /**
     * Called after the presenter's upload succeeds, and sends the stored url with accredit_id to
     * recognition.
     */
    override fun onUpdateSuccess() {
        LogUtils.e("TAGAA============" + select?.url!!)
        Net.instance.apiService.IDCardRecognition(
                accredit_id, select?.url!!
        ).compose(RxUtil.applySchedulers()).subscribe(object : NESubscriber<BR<IDCardBean>>(this) {
            override fun onSuccess(t: BR<IDCardBean>?) {
                t?.let {
                    // If the body or its data is null, no screen is opened, but onCompleted still
                    // closes the dialog.
                    t.data?.let {

                        // Both branches send the same extras and differ only in which size feeds
                        // cert_width and cert_height. For example, certType 1 uses
                        // certPictureSize.cert and certType 2 uses skill_cert. Request code 1
                        // matches the check in onActivityResult.
                        if (certType != null && 1 == certType) {
                            startActivityForResult(Intent(this@IDCardRecognitionActivity, CertApplyActivity::class.java).putExtra("name", t.data?.name).putExtra("certType", certType)
                                    .putExtra("identity_card", t.data?.identity_card)
                                    .putExtra("name_pinyin", t.data?.name_pinyin)
                                    .putExtra("accredit_id", accredit_id)
                                    .putExtra("picture", t.data?.picture)
                                    .putExtra("cert_width", t.data?.certPictureSize?.cert?.width)
                                    .putExtra("cert_height", t.data?.certPictureSize?.cert?.height), 1)

                            LogUtils.e("HIMAHHW===========" + t.data?.certPictureSize?.cert?.width)
                            LogUtils.e("HIMAHHW===========" + t.data?.certPictureSize?.cert?.height)
                        } else {
                            startActivityForResult(Intent(this@IDCardRecognitionActivity, CertApplyActivity::class.java).putExtra("name", t.data?.name).putExtra("certType", certType)
                                    .putExtra("identity_card", t.data?.identity_card)
                                    .putExtra("name_pinyin", t.data?.name_pinyin)
                                    .putExtra("accredit_id", accredit_id)
                                    .putExtra("picture", t.data?.picture)
                                    .putExtra("cert_width", t.data?.certPictureSize?.skill_cert?.width)
                                    .putExtra("cert_height", t.data?.certPictureSize?.skill_cert?.height), 1)

                            LogUtils.e("技能证书HHW===========" + t.data?.certPictureSize?.skill_cert?.width)
                            LogUtils.e("技能证书HHW===========" + t.data?.certPictureSize?.skill_cert?.height)
                        }
                    }
                }

            }

            // Closes the dialog before the base subscriber's own error handling.
            override fun onError(e: Throwable?) {
                dismissProgressDialog()
                super.onError(e)

            }

            override fun onCompleted() {
                dismissProgressDialog()
                super.onCompleted()
            }
        })
    }

    /**
     * The dismiss flag lets the presenter keep the dialog open on some failures. The error
     * drawable goes to iv_info, while the picked image stays in iv.
     */
    override fun onUpdatefaild(msg: String, dismiss: Boolean) {
        if (dismiss) {
            dismissProgressDialog()
        }
        T.show(msg)
        Glide.with(this).load(R.drawable.bg_idcard_err).into(findViewById<ImageView>(R.id.iv_info))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from CertApplyActivity (request code 1) is passed up to this activity's
        // caller, and this screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Camera and gallery results also come through here, and handleResult is called for every
        // request after the code-1 check.
        picker.handleResult(requestCode, resultCode, data)
    }
}
