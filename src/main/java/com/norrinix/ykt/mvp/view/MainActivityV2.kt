/*
 * Runs the app's five-tab main screen: a view pager of home, course, document, learn and mine
 * fragments, switched by a row of radio buttons whose touch handler moves the pager and keeps the
 * buttons checked. On creation it starts the push, analytics and share SDKs. It then reads launch
 * extras to restore the class selection, offer to resume an unfinished exam, route a notification
 * bundle to a detail screen and pick the starting tab, and finally asks the presenter to check for
 * updates. The class-type list is loaded first from cached JSON in shared preferences and then
 * from a network request; both paths feed onGetClassTypesSuccess, which marks the current class
 * and rebuilds nav_data. The companion object holds the class selection and group list as static
 * state shared by every instance, with class_id persisted through App.sp.
 */
package com.norrinix.ykt.mvp.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.exam.ExamActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.MainConstract
import com.norrinix.ykt.mvp.presenter.MainPresenter
import com.norrinix.ykt.mvp.view.apply.anylayer.GuideLayer
import com.norrinix.ykt.mvp.view.document.DocumentFragment
import com.norrinix.ykt.mvp.view.fragment.CourseFragment
import com.norrinix.ykt.mvp.view.fragment.HomeFragment
import com.norrinix.ykt.mvp.view.fragment.LearnFragment
import com.norrinix.ykt.mvp.view.fragment.MineFragment
import com.norrinix.ykt.mvp.view.learn.AnswerActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.mvp.view.mine.MyScoreActivity
import com.norrinix.ykt.mvp.view.pointsmall.PointsMallActivity
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.ClassImp
import com.norrinix.ykt.net.bean.ClassType
import com.norrinix.ykt.net.bean.UpdateInfo
import com.norrinix.ykt.net.stract.ClassGroup
import com.norrinix.ykt.net.stract.ClassTypeBeanV2
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.adapter.FragmentsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseMVPActivity
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.common.widget.UnscrollableViewpager
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils

import java.io.File

import kotlinx.android.synthetic.main.main_content2.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivityV2 : BaseMVPActivity<MainPresenter>(), MainConstract.View, View.OnTouchListener {

    /**
     * These fields are static, so they outlive any one activity instance. Each onCreate,
     * onActivityResult and onGetClassTypesSuccess overwrites them.
     */
    companion object {
        /**
         * Taken from the "count" extra in onCreate. Any value above 0 makes the learn tab (page 3)
         * the starting page instead of home (page 0).
         */
        var count = 0
        /**
         * The last group list handed to onGetClassTypesSuccess. It is null until then, or when
         * null was handed in.
         */
        var data: ArrayList<ClassGroup>? = null
        var typeName = ""
        /**
         * A zero field means "not loaded yet", so the getter falls back to the value stored under
         * "class_id". The setter ignores 0. Example: 42 is stored and a launch intent has no
         * class_id, so getIntExtra gives 0, the setter drops it, and the getter still returns 42.
         */
        var class_id = 0
            get() {
                if (field == 0) {
                    // App.sp!! throws here if App.sp is null, but only while the field is still 0.
                    field = App.sp!!.getInt("class_id", 0)
                }
                return field
            }
            set(value) {
                if (value != 0) {
                    // Writes the id to preferences before caching it in the field, so the
                    // selection survives a restart.
                    App.sp?.edit()?.putInt("class_id", value)?.apply()
                    field = value
                }
            }
    }

    /**
     * The update dialog. It is kept so the confirm button and onDestroy can dismiss it; each
     * onNeedUpdate call replaces it.
     */
    var dialog: Dialog? = null
    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val uri = intent.data
    }


    override fun onResume() {
        // Each resume makes sure the WebView Crashpad path and App.videoCache are directories. A
        // plain file sitting on either path is deleted first, because mkdirs cannot create a
        // directory over it. If the directory already exists, mkdirs does nothing and does not
        // throw.
        super.onResume()
        //确保这两个路径是目录而不是文件
        try {
            val file = File(cacheDir.path + "/WebView/Crashpad")
            if (file.exists() && file.isFile) file.delete()
            file.mkdirs()
            val file2 = File(App.videoCache)
            if (file2.exists() && file2.isFile) file2.delete()
            file2.mkdirs()
        } catch (e: Exception) {
            Log.d("file", e.message!!)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters. The presenter is set before anything that calls it (the give-up
        // button, checkUpdate), and setContentView runs before any synthetic view such as
        // rb_main_home or vp_main is touched.
        super.onCreate(savedInstanceState)
        setPresenter(MainPresenter(this))
        //极光绑定registration id
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        // Stores the push registration id on App for other code to read.
        App.registration_id =
            JPushInterface.getRegistrationID(this)
        LogUtils.e("dood========" + JPushInterface.getRegistrationID(this))
        LogUtils.e("dood========" + App.registration_id)
        UMConfigure.init(
            this,
            "UMENG_APPKEY_PLACEHOLDER",
            "umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)
        PlatformConfig.setWeixin(
            Const.WX.appID,
            Const.WX.appSecret
        )
        PlatformConfig.setWXFileProvider("com.norrinix.provider")
        UMShareAPI.get(this)
        // Extras overwrite the companion state. A missing class_name gives "", and a missing
        // class_id gives 0, which the class_id setter ignores.
        if (intent != null) {
            count = intent.getIntExtra("count", 0)
            typeName = if (intent.hasExtra("class_name")) {
                intent.getStringExtra("class_name")!!
            } else ""
            class_id =
                intent.getIntExtra("class_id", 0)
            var result_id = intent.getIntExtra("result_id", 0)
            // A result_id above 0 marks an unfinished exam. The dialog either reopens ExamActivity
            // with the same result_id, is_mock and cert_id, or asks the presenter to give the exam
            // up. Either button then dismisses the dialog.
            if (result_id > 0) {
                val is_mock = intent.getIntExtra("is_mock", 0)
                val cert_id = intent.getIntExtra("cert_id", 0)
                val fragment = DialogFrag4Notice.newInstance(
                    "提醒",
                    "您有一场考试尚未结束,是否前往继续答题?",
                    arrayListOf("放弃", "继续考试")
                )
                fragment.setClick(ClickProxy(View.OnClickListener {
                    if (it.id == R.id.positive) {
                        startActivity(
                            Intent(mContext, ExamActivity::class.java)
                                .putExtra("result_id", result_id)
                                .putExtra("is_mock", is_mock)
                                .putExtra("cert_id", cert_id)
                        )
                    } else if (it.id == R.id.negative) {
                        presenter?.giveUpExam(is_mock, result_id)
                    }
                    fragment.dismiss()
                }))
                fragment.show(supportFragmentManager, "continue")
            }
        }
        // sp is lateinit. It must be assigned before initNavDrawer and before the getClassTypesV2
        // callback read it.
        sp =
            getSharedPreferences(CACHE, Activity.MODE_PRIVATE)
        setContentView(R.layout.main_content2)
        rb_main_home.setOnTouchListener(this)
        rb_main_coures.setOnTouchListener(this)
        rb_main_document.setOnTouchListener(this)
        rb_main_learn.setOnTouchListener(this)
        rb_main_mine.setOnTouchListener(this)
        // The five fragments are added in a fixed order, which gives page indexes 0 home, 1
        // course, 2 document, 3 learn and 4 mine. onTouch, onNewIntent and the "index" extra all
        // rely on this order.
        adapter = FragmentsPagerAdapter(supportFragmentManager)
        // HomeFragment receives typeName and class_id as they stand after the extras above were
        // applied.
        home = HomeFragment(typeName, class_id).apply { retainInstance = true }
        course =
            CourseFragment()
        document =
            DocumentFragment()
        learn = LearnFragment()
        mine = MineFragment()
        adapter?.addFragment(home!!, "home")
        adapter?.addFragment(course!!, "course")
        adapter?.addFragment(document!!, "document")
        adapter?.addFragment(learn!!, "learn")
        adapter?.addFragment(mine!!, "mine")
        // A limit of 5 covers all five pages, so every fragment stays alive and switching tabs
        // does not recreate any of them.
        vp_main.offscreenPageLimit = 5
        vp_main.adapter = adapter
        // The footer buttons are checked by hand so they match the page chosen here.
        if (count > 0) {
            vp_main.currentItem = 3
            rb_main_learn.isChecked = true
        } else {
            vp_main.currentItem = 0
            rb_main_home.isChecked = true
        }
        // onNeedUpdate below is the view callback that shows the update dialog.
        presenter?.checkUpdate()
        initNavDrawer()
        // A "data" bundle carries an int "type" that picks the screen to open. Types 1 and 2 open
        // AnswerActivity with "id". Types 4, 5, 10, 12, 14 and 15 open CertificateDetialActivity
        // with "cert_id". Types 6 to 9 open ExamResultActivity with cert_id, is_mock and id. Types
        // 11 and 13 open MyScoreActivity, and 18 opens PointsMallActivity. Type 3 shows an alert.
        // Any other type opens nothing. Bundle.getInt returns 0 for a missing key.
        var bundle: Bundle? = intent.getBundleExtra("data")
        if (bundle != null) {
            val type: Int = bundle.getInt("type")
            when (type) {
                1 -> {
                    //考试通知 -> 1
                    startActivity(
                        Intent(
                            mContext,
                            AnswerActivity::class.java
                        ).putExtra("id", bundle.getInt("id"))
                    )
                }
                2 -> {
                    //考试即将结束 -> 2
                    startActivity(
                        Intent(
                            mContext,
                            AnswerActivity::class.java
                        ).putExtra("id", bundle.getInt("id"))
                    )
                }
                3 -> {
                    //学习 -> 3
                    AlertDialog.Builder(mContext)
                        .setTitle("提醒")
                        .setMessage("课程即将过期")
                        .setPositiveButton("前往学习", DialogInterface.OnClickListener { di, i ->

                        })
                        .create().show()
                }
                4 -> {
                    //颁发证书 -> 4
                    startActivity(
                        Intent(
                            mContext,
                            CertificateDetialActivity::class.java
                        ).putExtra("cert_id", bundle.getInt("cert_id"))
                    )
                }
                5 -> {
                    //证书到期提醒 -> 5
                    startActivity(
                        Intent(
                            mContext,
                            CertificateDetialActivity::class.java
                        ).putExtra("cert_id", bundle.getInt("cert_id"))
                    )

                }
                6 -> {
                    //考试及格 -> 6
                    startActivity(
                        Intent(
                            mContext,
                            ExamResultActivity::class.java
                        ).putExtra(
                            "cert_id",
                            bundle.getInt("cert_id")
                        ).putExtra("is_mock", bundle.getInt("is_mock"))
                            .putExtra("id", bundle.getInt("id"))
                    )
                }
                7 -> {

                    //考试不及格 -> 7
                    startActivity(
                        Intent(
                            mContext,
                            ExamResultActivity::class.java
                        ).putExtra(
                            "cert_id",
                            bundle.getInt("cert_id")
                        ).putExtra("is_mock", bundle.getInt("is_mock"))
                            .putExtra("id", bundle.getInt("id"))
                    )
                }
                8 -> {
                    //课程考试成绩 -> 8
                    startActivity(
                        Intent(
                            mContext,
                            ExamResultActivity::class.java
                        ).putExtra(
                            "cert_id",
                            bundle.getInt("cert_id")
                        ).putExtra("is_mock", bundle.getInt("is_mock"))
                            .putExtra("id", bundle.getInt("id"))
                    )
                }
                9 -> {
                    //模拟考试成绩 -> 9
                    startActivity(
                        Intent(
                            mContext,
                            ExamResultActivity::class.java
                        ).putExtra(
                            "cert_id",
                            bundle.getInt("cert_id")
                        ).putExtra("is_mock", bundle.getInt("is_mock"))
                            .putExtra("id", bundle.getInt("id"))
                    )
                }
                10 -> {
                    //学习成绩 -> 10
                    startActivity(
                        Intent(
                            mContext,
                            CertificateDetialActivity::class.java
                        ).putExtra("cert_id", bundle.getInt("cert_id"))
                    )
                }
                11 -> {
                    //回复/回答 -> 11
                    startActivity(Intent(mContext, MyScoreActivity::class.java))
                }
                12 -> {
                    //证书过期 -> 12
                    startActivity(
                        Intent(
                            mContext,
                            CertificateDetialActivity::class.java
                        ).putExtra("cert_id", bundle.getInt("cert_id"))
                    )
                }
                13 -> {
                    //提问 -> 13
                    startActivity(Intent(mContext, MyScoreActivity::class.java))
                }
                14 -> {
                    //证书补打 -> 14
                    startActivity(
                        Intent(
                            mContext,
                            CertificateDetialActivity::class.java
                        ).putExtra("cert_id", bundle.getInt("cert_id"))
                    )
                }
                15 -> {
                    //下证失败 -> 15
                    startActivity(
                        Intent(
                            mContext,
                            CertificateDetialActivity::class.java
                        ).putExtra("cert_id", bundle.getInt("cert_id"))
                    )
                }
                18 -> {
                    //积分兑换 -> 18
                    startActivity(Intent(mContext, PointsMallActivity::class.java))
                }
            }
        }
        // An explicit "index" extra overrides the tab chosen from count. Indexes 0 to 3 check
        // their matching button; any other value checks the mine button.
        if (intent.hasExtra("index")) {
            val index = intent.getIntExtra("index", 0)
            if (vp_main != null) vp_main.currentItem = index
            when (index) {
                0 -> rb_main_home.isChecked = true
                1 -> rb_main_coures.isChecked = true
                2 -> rb_main_document.isChecked = true
                3 -> rb_main_learn.isChecked = true
                else -> rb_main_mine.isChecked = true
            }
        }
        // When FIRST_TAG is set, a guide overlay is anchored to the footer. The flag is cleared
        // right after show() rather than on dismissal, so the guide appears once. The phone-state
        // permission request then waits until the guide's close view is tapped.
        if (App.sp!!.getBoolean(Const.SP.FIRST_TAG, false)) {
            GuideLayer(this)
                .mapping(
                    GuideLayer.Mapping()
                        .targetView(rg_main_foot)
                        .guideView(R.layout.floating_home)
                        .horizontalAlign(GuideLayer.Align.Horizontal.CENTER_PARENT)
                        .verticalAlign(GuideLayer.Align.Vertical.ALIGN_PARENT_BOTTOM)
                        .marginBottom(160)
                        .onClick(
                            { layer, view ->
                                layer.dismiss()
                                PermissionUtils.getOnePermission(
                                    this,
                                    Manifest.permission.READ_PHONE_STATE,
                                    App.permission_phone,
                                    "申请\"设备标识\"权限",
                                    PermissionUtils.PHONE_STATE,
                                    "\"设备标识\"",
                                    object : PermissionResultCallBack {
                                        override fun onPermissionComplete() {
                                            // Marks the permission as handled.
                                            // App.permission_phone is passed back into later
                                            // getOnePermission calls.
                                            App.permission_phone = 1
                                        }
                                    })
                            }, R.id.close_floating
                        )
                )
                .show()
            App.sp?.edit()?.putBoolean(Const.SP.FIRST_TAG, false)?.apply()
        } else {
            // Without the guide, phone-state permission is requested at once, with an extra
            // trailing false argument.
            PermissionUtils.getOnePermission(
                this,
                Manifest.permission.READ_PHONE_STATE,
                App.permission_phone,
                "申请\"设备标识\"权限",
                PermissionUtils.PHONE_STATE,
                "\"设备标识\"",
                object : PermissionResultCallBack {
                    override fun onPermissionComplete() {
                        App.permission_phone = 1
                    }
                },
                false
            )
        }
    }

    /**
     * Only the "index" extra is read here. A missing index gives 0, the home tab. Class, exam and
     * notification extras in a new intent are not handled, unlike in onCreate. intent!! throws on
     * a null intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val index = intent!!.getIntExtra("index", 0)
        vp_main.currentItem = index
        if (index == 0) {
            rb_main_home.isChecked = true
        } else if (index == 1) {
            rb_main_coures.isChecked = true
        } else if (index == 2) {
            rb_main_document.isChecked = true
        } else if (index == 3) {
            rb_main_learn.isChecked = true
        } else {
            rb_main_mine.isChecked = true
        }
    }

    private fun initNavDrawer() {
        // The cached list is used only while nav_data is still empty. The key is built from the
        // stored version number, for example "<CLASS_TYPE_V2>_3" for version 3. "<br>" is replaced
        // with a space before parsing, the same way as on the network path, and bean.data!! throws
        // if the cached JSON has no data.
        if (nav_data.isEmpty()) {
            version = sp.getInt(Const.SP.CLASS_TYPE_V2_VERSION, 0)
            cacheData = sp.getString("${Const.SP.CLASS_TYPE_V2}_$version", "")!!
            if (cacheData.isNotEmpty()) {
                val bean =
                    createGson().fromJson<ClassTypeBeanV2>(
                        cacheData.replace("<br>", " "),
                        ClassTypeBeanV2::class.java
                    )
                onGetClassTypesSuccess(bean.data!!)
            }
        }

        // A fresh network request runs every time, whether or not the cache was used, so the
        // cached list shows first and the server list replaces it on success.
        getClassTypesV2()
    }

    lateinit var sp: SharedPreferences
    /**
     * Assigned only inside initNavDrawer, and only when nav_data was empty.
     */
    lateinit var cacheData: String
    var home: HomeFragment? = null

    var course: CourseFragment? = null
    var document: DocumentFragment? = null
    var learn: LearnFragment? = null
    var mine: MineFragment? = null
    var adapter: FragmentsPagerAdapter? = null
    /**
     * The version number used as the suffix of the cached class-type key.
     */
    var version: Int = 0
    /**
     * The navigation list built by sortAndInsetTitle. It is cleared and rebuilt on every
     * onGetClassTypesSuccess.
     */
    var nav_data = arrayListOf<ClassImp>()

    /**
     * Flattens every group's list into one list, keeping group order. Groups whose list is null
     * are skipped.
     */
    private fun sort(data: ArrayList<ClassGroup>): ArrayList<ClassType> {
        val outs = arrayListOf<ClassType>()
        data.forEach { g -> g.list?.let { outs.addAll(it) } }
        return outs
    }


    /**
     * Builds a custom-styled dialog from update_dialog and shows the update text. Confirm starts a
     * download of data.url (which throws if url is null) and closes the dialog.
     */
    override fun onNeedUpdate(data: UpdateInfo) {
        //需要更新
        dialog = Dialog(getMContext(), R.style.custom_dialog_style)
        val content =
            LayoutInflater.from(getMContext()).inflate(
                R.layout.update_dialog,
                null
            )
        val content_text = content.findViewById<TextView>(com.norrinix.R.id.content_text)
        val confirm_update = content.findViewById<Button>(com.norrinix.R.id.confirm_update)
        content_text.setText(data.contentString)
        confirm_update.setOnClickListener {
            startDownload(
                this@MainActivityV2,
                data.url!!
            )

            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog?.dismiss()
                }
            }
        }

        // The size is set through the window attributes after the content view is attached: 290 by
        // 306 dp, converted to pixels for this screen.
        dialog?.setContentView(content)
        var layoutParams: WindowManager.LayoutParams? = null
        if (dialog != null && dialog?.window != null) {
            layoutParams = dialog?.window?.attributes
        }
        if (layoutParams != null) {
            layoutParams.width = UiUtil.dp2px(getMContext(), 290).toInt()
        }
        if (layoutParams != null) {
            layoutParams.height = UiUtil.dp2px(getMContext(), 306).toInt()
        }
        // Pushes the changed width and height to the dialog window before it is shown.
        dialog?.onWindowAttributesChanged(layoutParams)
        dialog?.show()
    }

    /**
     * App.token!! throws when there is no token. Only a parsed bean with status 1 is stored and
     * applied. Any other status, a parse exception or a failed request shows a toast and leaves
     * nav_data as it was.
     */
    fun getClassTypesV2() {
        // Retrofit on Android delivers enqueue callbacks on the main thread, so showToast and the
        // nav_data rebuild in the callback run on the UI thread. The body is read once into a
        // string, and that same string is both parsed and stored.
        Net.instance.apiService.getClassTypesV2(App.token!!)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    showToast("获取数据出错")
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    // A null body, as on an error response, is skipped without a toast.
                    if (response.body() != null) {
                        val string = String(response.body()!!.bytes())
                        Log.e("TAG==========", string)
                        try {
                            val bean = createGson().fromJson<ClassTypeBeanV2>(
                                string.replace("<br>", " "),
                                ClassTypeBeanV2::class.java
                            )
                            if (bean == null || bean.status != 1) {
                                showToast("获取数据出错")
                                return
                            } else {
                                // The raw JSON is cached under a key suffixed with the bean's
                                // version, and that version is saved beside it, before the list is
                                // applied.
                                sp.edit().putString(
                                    "${Const.SP.CLASS_TYPE}_${bean.version}",
                                    string
                                )
                                    .putInt(Const.SP.CLASS_TYPE_VERSION, bean.version).apply()
                                onGetClassTypesSuccess(bean.data)
                            }
                        } catch (e: Exception) {
                            showToast("获取数据出错")
                        }
                    }
                }
            })

    }

    /**
     * Acts only on ACTION_UP, but returns true for every event. The touch is consumed before the
     * radio button's own click handling, which is why each branch checks its button by hand. Each
     * tap first posts an EventBus message for its tab. The learn and mine tabs then open the login
     * screen with isVisiter true when there is no token, and the page stays unchanged.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_UP) {

            when (v?.id) {
                R.id.rb_main_home -> {
                    EventBus.getDefault().post(MessageEvent(MessageType.home).put(""))
                    // false switches pages without the scroll animation.
                    vp_main.setCurrentItem(0, false)
                    rb_main_home.isChecked = true
                }
                R.id.rb_main_coures -> {
                    EventBus.getDefault().post(MessageEvent(MessageType.courseNeedRefresh))
                    vp_main.setCurrentItem(1, false)
                    rb_main_coures.isChecked = true
                }
                R.id.rb_main_document -> {
                    EventBus.getDefault().post(MessageEvent(MessageType.doc))
                    vp_main.setCurrentItem(2, false)
                    rb_main_document.isChecked = true
                }
                R.id.rb_main_learn -> {
                    EventBus.getDefault().post(MessageEvent(MessageType.learn))
                    if (App.token.isNullOrEmpty()) startActivity(
                        Intent(
                            mContext,
                            AccountLoginActivity::class.java
                        ).putExtra("isVisiter", true)
                    )
                    else {
                        vp_main.setCurrentItem(3, false)
                        rb_main_learn.isChecked = true
                    }
                }
                R.id.rb_main_mine -> {
                    EventBus.getDefault().post(MessageEvent(MessageType.mine))
                    if (App.token.isNullOrEmpty()) {
                        startActivity(
                            Intent(
                                mContext,
                                AccountLoginActivity::class.java
                            ).putExtra("isVisiter", true)
                        )
                    } else {

                        vp_main.setCurrentItem(4, false)
                        rb_main_mine.isChecked = true
                    }
                }
            }
        }
        return true

    }

    /**
     * The time of the last back press, in milliseconds.
     */
    internal var lastBackTime: Long = 0

    override fun onBackPressed() {
        // Two presses less than 1000 ms apart exit. Example: a press at 5000 stores 5000 and shows
        // the toast. A press at 5600 is 600 ms later, so it exits. A press at 6200 instead would
        // be 1200 ms later, so it stores 6200 and shows the toast again.
        if (System.currentTimeMillis() - lastBackTime < 1000) {
            super.onBackPressed()
        } else {
            lastBackTime = System.currentTimeMillis()
            showToast("双击返回按钮退出应用")
        }
    }

    override fun onChangeClassCompelted(i: Int) {

    }

    /**
     * Stores d in the static data field first, then sets each type's type to 1 and checks the one
     * whose id matches class_id. Ids are compared as strings. Other entries' checked flags are
     * left as they arrive. d!! throws on null after data has already been set to null.
     */
    fun onGetClassTypesSuccess(d: ArrayList<ClassGroup>?) {
        data = d
        if (d != null) {
            for (v in d) {
                if (v.list != null) {
                    for (type in v.list!!) {
                        type.type = 1
                        if (class_id.toString() == type.id.toString()) type.checked = true
                    }
                }
            }
        }
        if (nav_data.size > 0) nav_data.clear()
        sort(d!!)
        // nav_data is replaced, not appended to, because it was cleared above.
        nav_data.addAll(sortAndInsetTitle(d))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK is handled. The returned name and id replace the
        // class selection, and an id of 0 is dropped by the class_id setter.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                typeName = data?.getStringExtra("name")!!
                class_id = data!!.getIntExtra("id", 0)
                var index = data!!.getIntExtra("index", 0)
            }

        }
    }

    override fun onDestroy() {
        // Dismissing a showing dialog before super.onDestroy keeps its window from outliving the
        // activity.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog?.dismiss()
            }
        }
        super.onDestroy()
    }


}
