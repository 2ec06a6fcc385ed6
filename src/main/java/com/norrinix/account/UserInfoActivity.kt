package com.norrinix.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.UserInfoConstract
import com.norrinix.ykt.mvp.presenter.UserInfoPresenter
import com.norrinix.ykt.mvp.view.mine.UserInfoEntrySettingActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.PBNESubscriber
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.wiget.address.CityPickerActivity2
import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.common.imagepicker.ImagePicker
import edu.melvora.swant.common.imagepicker.PSImagePickerProxy
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Shows and edits the signed-in user's profile. Each row opens an editor screen, a city picker, a
 * date picker or an image picker. Edits made in other screens come back through onActivityResult
 * and trigger a reload of the profile. Birthday, city and portrait changes are sent from here
 * through presenter.updateUserInfo, and its success callback reloads the profile.
 */
class UserInfoActivity : BaseBarMVPActivity<UserInfoPresenter>(), View.OnClickListener,
    UserInfoConstract.View {
    /**
     * Starts as the "info" intent extra and is replaced by each successful getUserInfo response
     * with non-null data; click handlers read it to prefill editors, so it can lag behind the
     * server until a reload finishes.
     */
    var info: UserInfo? = null//用户信息
    /**
     * Assigned in onCreate, and onActivityResult hands every result to it, so it must be set
     * before any result can arrive.
     */
    lateinit var picker: ImagePicker
    /**
     * Assigned only when the portrait row is clicked; the picker callback dismisses it once images
     * are chosen.
     */
    lateinit var dialog: Dialog//编辑头像的弹框

    /**
     * Rebuilt from scratch on every birthday click; the previous picker is dropped.
     */
    var pvTime: TimePickerView? = null

    /**
     * Holds the last uploaded portrait URL, which is sent to the server as "userpic".
     */
    var userImg: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setToolbar(findViewById(R.id.toolbar))
        // On a successful pick, only the first file is uploaded. The upload result comes back
        // through onUpdataFilesSuccess. presenter is assigned a few lines later, which is in time
        // because this callback only fires after a user action.
        picker = object : PSImagePickerProxy(this@UserInfoActivity) {
            override fun onGetFilesSuccess(path: java.util.ArrayList<LocalMedia>) {
                super.onGetFilesSuccess(path)
                dialog?.dismiss()
                presenter?.uploadFile(File(path[0]?.availablePath))
            }
        }
        // If the caller passed a UserInfo extra, it is drawn at once so the screen shows data
        // before the network reload in initUserInfo completes.
        intent?.let {
            info = it.getSerializableExtra("info") as UserInfo?
        }
        info?.let {
            initView()
        }
        presenter = UserInfoPresenter(this)
        //初始化用户信息
        initUserInfo(true)
        // tv_first and tv_second are handled in onClick but not registered here; the portrait
        // dialog is built with this activity passed to showList.
        findViewById<FrameLayout>(R.id.fl_portrait).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_name).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_sign).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_sex).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_birthday).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_city).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_tel).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_password).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_delete_account).setOnClickListener(this)
    }

    /**
     * Fills every field from info. When info is null, the name, sign, birthday and phone fields
     * are set to null, and the address uses Kotlin's null-to-"null" template conversion.
     */
    fun initView() {
        Glide.with(this)
            .load(info?.userpic)
            .apply(RequestOptions().circleCrop().error(R.drawable.default_portrait))
            .into(findViewById<ImageView>(R.id.iv_portrait))
        findViewById<TextView>(R.id.et_name).text = info?.name
        findViewById<TextView>(R.id.et_sign).text = info?.signature
        // Maps the stored gender code to a label: "1" gives 男, "2" gives 女, "3" gives 保密, and any
        // other value, including null, gives an empty label.
        findViewById<TextView>(R.id.et_sex).text = if (info?.gender == "1") {
            "男"
        } else if (info?.gender == "2") {
            "女"
        } else if (info?.gender == "3") {
            "保密"
        } else {
            ""
        }

        findViewById<TextView>(R.id.et_birthday).text = info?.birthday
        // Joins the three parts with single spaces, e.g. province A, city B, area C gives "A B C".
        findViewById<TextView>(R.id.et_address).text = "${info?.province} ${info?.city} ${info?.area}"
        findViewById<TextView>(R.id.et_phone).text = info?.phone
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Asks for camera permissions through RxPermissions and only then starts the camera.
            // The photo returns via onActivityResult, then picker.handleResult, then
            // onGetFilesSuccess.
            R.id.tv_first -> {
                PermissionUtils.proxyRequestTakePicturePermissions(this, object : PermissionResultCallBack {
                    override fun onPermissionAllGranted() {
                        super.onPermissionAllGranted()
                        picker.takePicture(true)
                    }
                }, RxPermissions(this))
            }
            // Same flow as the camera option, but requests file permission and opens the gallery.
            R.id.tv_second -> {
                PermissionUtils.proxyRequestFilePermission(this, object : PermissionResultCallBack {
                    override fun onPermissionAllGranted() {
                        super.onPermissionAllGranted()
                        picker.selectPicture(true)
                    }
                }, RxPermissions(this))
            }
            // The reference is kept so the picker callback can close this dialog after a
            // selection.
            R.id.fl_portrait -> {
                dialog = PSImagePickerProxy.showList(this, this)
            }
            // The request code and the "type" extra are the same constant, and onActivityResult
            // checks the code against the NAME..TEL range. "content" is only added for a non-empty
            // name, so the editor starts blank otherwise. The length cap is 10.
            R.id.fl_name -> {
                val intent =
                    Intent(mContext, UserInfoEntrySettingActivity::class.java)
                        .putExtra("type", Const.ORDER.NAME)
                        .putExtra("title", """修改姓名""")
                        .putExtra("hint", """请输入姓名""")
                        .putExtra("max_length", 10)
                if (!TextUtils.isEmpty(info?.name))
                    intent.putExtra("content", info?.name)
                startActivityForResult(
                    intent, Const.ORDER.NAME
                )
            }
            // Same pattern as the name row, with a 20-character limit.
            R.id.fl_sign -> {
                val intent =
                    Intent(mContext, UserInfoEntrySettingActivity::class.java)
                        .putExtra("type", Const.ORDER.SIGN)
                        .putExtra("title", """编辑签名""")
                        .putExtra("max_length", 20)
                        .putExtra("hint", """请输入签名内容""")
                if (!TextUtils.isEmpty(info?.signature))
                    intent.putExtra("content", info?.signature)
                startActivityForResult(
                    intent, Const.ORDER.SIGN
                )
            }
            // Passes the raw gender code ("1", "2", "3") as content, not the displayed label.
            R.id.fl_sex -> {
                val intent =
                    Intent(mContext, UserInfoEntrySettingActivity::class.java)
                        .putExtra("type", Const.ORDER.SEX)
                        .putExtra("title", """设置性别""")
                if (!TextUtils.isEmpty(info?.gender))
                    intent.putExtra("content", info?.gender)
                startActivityForResult(
                    intent, Const.ORDER.SEX
                )
            }
            // No current value is passed. "strict" is set to true.
            R.id.fl_tel -> {
                startActivityForResult(
                    Intent(mContext, UserInfoEntrySettingActivity::class.java)
                        .putExtra("type", Const.ORDER.TEL)
                        .putExtra("strict", true)
                        .putExtra("title", """修改手机号"""), Const.ORDER.TEL
                )
            }
            // Seeds the picker with the current province, city and area. The choice comes back
            // under request code CITY as a "result" string.
            R.id.fl_city -> {
                startActivityForResult(
                    Intent(
                        mContext,
                        CityPickerActivity2::class.java
                    )
                        .putExtra("province", info?.province)
                        .putExtra("city", info?.city)
                        .putExtra("area", info?.area), Const.ORDER.CITY
                )
            }
            R.id.fl_birthday -> {
                // The selectable range runs from 1 January 1950 (month 0 is January) to the
                // current moment. The initial selection is today, not the saved birthday.
                val instance: Calendar = Calendar.getInstance()
                val begin: Calendar = Calendar.getInstance()
                val end = Calendar.getInstance()
                begin.set(1950, 0, 1)
                //时间选择器
                pvTime = TimePickerBuilder(
                    this
                ) { date, _ -> //选中事件回调
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    // The chosen date is formatted as year-month-day, e.g. 5 March 1990 becomes
                    // "1990-03-05", and sent as {"birthday": ...}. A successful update then
                    // reloads the profile through onUpdataInfoSuccess.
                    val format1 = format.format(date)
                    val requestJson = JSONObject()
                    requestJson.put("birthday", format1)
                    LogUtils.e("TAGsas=======1")
                    presenter?.updateUserInfo(requestJson.toString())
                }
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setCancelText("取消") //取消按钮文字
                    .setSubmitText("确认") //确认按钮文字
                    .setTitleSize(20) //标题文字大小
                    .setTitleText("生日")
                    .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
                    .isCyclic(false) //是否循环滚动
                    .setTitleColor(Color.BLACK) //标题文字颜色
                    .setSubmitColor(Color.BLACK) //确定按钮文字颜色
                    .setCancelColor(Color.BLACK) //取消按钮文字颜色
                    .setTitleBgColor(Color.WHITE) //标题背景颜色
                    .setBgColor(Color.WHITE) //滚轮背景颜色
                    .setDate(instance)
                    .setRangDate(begin, end)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(true)
                    .isDialog(false) //是否显示为对话框样式
                    .build()
                pvTime?.show()
            }
            R.id.fl_password->{
                startActivityForResult(
                    Intent(mContext, UserInfoEntrySettingActivity::class.java)
                        .putExtra("type",Const.ORDER.PASSWORD)
                        .putExtra("title","""修改密码""")
                        .putExtra("hint","""新密码""")
                        .putExtra("havepwd",info?.havepwd == 1),Const.ORDER.PASSWORD
                )
            }
            R.id.fl_delete_account -> {
                // When cancel.status is 1, only a notice with cancel.message is shown. Otherwise a
                // bound phone number is required before DeleteAccountActivity opens with that
                // number.
                val canDelete = info?.cancel?.status == 1
                if (canDelete) {
                    DialogFrag4Notice.newInstance(
                        "提醒", info?.cancel?.message!!, arrayListOf("确定")
                    ).show(supportFragmentManager, "can't delete again")
                } else {
                    if (TextUtils.isEmpty(info?.phone)) {
                        T.show("请先完成手机号绑定")
                    } else {
                        startActivityForResult(
                            Intent(mContext, DeleteAccountActivity::class.java)
                                .putExtra("phone", info?.phone)
                            , Const.ORDER.DELETE_ACCOUNT
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the picker first, so camera and gallery results reach
        // onGetFilesSuccess regardless of the checks below.
        picker.handleResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Result codes NAME to TEL and PASSWORD reload the user info and redraw the screen. DELETE_ACCOUNT reloads
            // it without redrawing. All of these are skipped unless the result is RESULT_OK.
            if (requestCode in Const.ORDER.NAME..Const.ORDER.TEL || requestCode == Const.ORDER.PASSWORD)
                initUserInfo(true)
            else if (requestCode == Const.ORDER.DELETE_ACCOUNT) {
                initUserInfo(false)
            } else if (requestCode == Const.ORDER.CITY) {
                // The result is split on underscores. For "P_C_D" the province is P, the city is C
                // and the area is D. For "P_C" the area is sent as an empty string.
                val requestJson = JSONObject()
                val result = data?.getStringExtra("result")
                if (!TextUtils.isEmpty(result)) {
                    val split = result!!.split("_")
                    requestJson.put("province", split[0])
                    requestJson.put("city", split[1])
                    if (split.size == 3)
                        requestJson.put("area", split[2])
                    else
                        requestJson.put("area", "")

                    LogUtils.e("TAGsas=======2")
                    presenter?.updateUserInfo(requestJson.toString())
                }
            }
        }
    }

    /**
     * 初始化用户信息
     */
    fun initUserInfo(refresh: Boolean) {
        LogUtils.e("TAG=======saas")
        // Loads the profile on an IO thread and delivers it on the main thread. The call
        // dereferences App.token with !!, so App.token must be non-null.
        Net.instance.apiService.getUserInfo(App.token!!)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : PBNESubscriber<BR<UserInfo>>(this) {
                override fun onSuccess(t: BR<UserInfo>?) {
                    // A response without data leaves the current info unchanged. When refresh is
                    // false, info is replaced but the screen is not redrawn.
                    if (t?.data != null) {
                        info = t.data
                        if (refresh)
                            initView()
                    }
                }
            })
    }

    /**
     * Called from onCreate with the toolbar view; it sets the title and shows the back icon.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        setTitle("个人信息")
        enableBackIcon()
    }

    /**
     * Called after uploadFile succeeds. Only the first non-empty URL is used. The new portrait is
     * drawn right away, while the userpic update is sent; its success then reloads the profile.
     */
    override fun onUpdataFilesSuccess(data: ArrayList<String>?) {
        if (data != null && data.size > 0 && data[0].isNotEmpty()) {
            LogUtils.e("TAG==============" + data[0])
            userImg = data[0]
            val requestJson = JSONObject()
            requestJson.put("userpic", userImg)
            presenter?.updateUserInfo(requestJson.toString())
            Glide.with(this)
                .load(data[0])
                .apply(RequestOptions().circleCrop().error(R.drawable.default_portrait))
                .into(findViewById<ImageView>(R.id.iv_portrait))
        }
    }

    /**
     * Runs after any updateUserInfo call succeeds, whether for birthday, city or portrait, and
     * reloads and redraws the profile.
     */
    override fun onUpdataInfoSuccess() {
        showToast("修改成功!")
        initUserInfo(true)
    }

    override fun onStop() {
        super.onStop()
        // Pauses this activity's pending Glide image loads when it stops.
        Glide.with(this).pauseRequests()
    }
}
