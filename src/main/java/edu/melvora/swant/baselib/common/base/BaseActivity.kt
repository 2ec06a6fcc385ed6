/*
 * Base class for the app's activities. onCreate registers the activity with BaseApplication,
 * stores it as mContext, styles the status bar and picks the orientation, and onDestroy
 * unregisters it. It implements IBasePermissionView with an in-window permission banner added on
 * first use, toasts and one reusable progress Dialog that onStop dismisses. onResume and onPause
 * forward to an optional analytics class through reflection. The companion maps the SDK level to
 * the storage or media permissions to request and to their labels.
 */
package edu.melvora.swant.baselib.common.base

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity

import com.jaeger.library.StatusBarUtil

import edu.melvora.swant.baselib.R
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil

/**
 * 所有activity的基类
 */
abstract class BaseActivity : FragmentActivity(), IBasePermissionView {

    /**
     * Set to this activity in onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * The JvmName keeps this function apart on the JVM from the getMContext getter that Kotlin
     * already generates for the property.
     */
    @JvmName("getMContext_2")
    fun getMContext(): Context = mContext


    override fun getContext(): Context? {
        return this.mContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeActivity in onDestroy, so the application's list holds this activity
        // from creation until destruction.
        BaseApplication.instance.addActivity(this)
        mContext = this
        //设置状态栏
        initStatusBar()
        setOrientation()

    }

    private var mPermissionView: View? = null
    /**
     * The banner is inflated once, added on top of the content FrameLayout and started hidden, and
     * later calls reuse it. If it is already visible the call returns early, so a new title and
     * content are applied only after it has been hidden. Tapping its root view hides it.
     */
    override fun showPermissionView(title: String, content: String?) {
        if (mPermissionView == null) {
            val layout1 = findViewById<View>(android.R.id.content) as FrameLayout
            val view =
                LayoutInflater.from(this).inflate(R.layout.layout_toast_permission_top, null)
            mPermissionView = view
            mPermissionView!!.findViewById<View>(R.id.permission_view_root)
                .setOnClickListener { hidePermissionView() }
            layout1.addView(mPermissionView)
            mPermissionView!!.visibility = View.GONE
        }
        if (mPermissionView != null) {
            if (mPermissionView!!.visibility == View.VISIBLE) {
                return
            }
            val tvTitle = mPermissionView!!.findViewById<TextView>(R.id.permission_text_title)
            val tvContent = mPermissionView!!.findViewById<TextView>(R.id.permission_text_content)
            if (tvTitle != null) {
                tvTitle.text = title
            }
            if (tvContent != null) {
                tvContent.text = content
            }
            mPermissionView!!.visibility = View.VISIBLE
        }
    }

    override fun hidePermissionView() {
        if (mPermissionView != null) {
            // isShown is false if the banner is detached or an ancestor is hidden, and then its
            // visibility is left unchanged.
            if (mPermissionView!!.isShown) {
                mPermissionView!!.visibility = View.GONE
            }
        }
    }

    override fun showRequestPermissionDialog(message: String?) {
        super<IBasePermissionView>.showRequestPermissionDialog(message)
    }

    /**
     * 横竖屏
     */
    protected fun setOrientation() {
        // On API 26 no orientation is requested. On API 27 portrait is forced without checking the
        // theme.
        if (Build.VERSION.SDK_INT == 26) {
            return
        }
        if (Build.VERSION.SDK_INT == 27) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //设置竖屏
        } else {
            // Translucent or floating themes get UNSPECIFIED instead of portrait. If the
            // reflective check fails it reports false, so portrait is used.
            if (isTranslucentOrFloating) { //验证是否透明
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //设置竖屏
            }
        }
    }

    private val isTranslucentOrFloating: Boolean
        /**
         * 通过反射判断当前窗口主题是否透明或浮动
         */
        get() {
            // Reads the platform's internal Window styleable array by reflection and resolves it
            // against this activity's theme. It then passes the TypedArray to the hidden static
            // ActivityInfo.isTranslucentOrFloating. Any exception is printed and leaves the result
            // false.
            var isTranslucentOrFloating = false
            try {
                val styleableClass = Class.forName("com.android.internal.R\$styleable")
                val windowField = styleableClass.getField("Window")
                val ints = windowField[null] as IntArray
                val array = obtainStyledAttributes(ints)

                //此处为android.content.pm.ActivityInfo
                val m = ActivityInfo::class.java.getMethod(
                    "isTranslucentOrFloating",
                    TypedArray::class.java
                )
                m.isAccessible = true
                isTranslucentOrFloating = m.invoke(null, array) as Boolean
                array.recycle()
                m.isAccessible = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return isTranslucentOrFloating
        }

    open fun initStatusBar() {
        // A navigation height of 0 makes the status bar translucent. Light mode is applied in
        // every case.
        if (UiUtil.getNavigationHeight(this) == 0) {
            StatusBarUtil.setTranslucent(this) //设置透明
        }
        StatusBarUtil.setLightMode(this) //设置状态栏文字颜色
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
    }

    /**
     * Both toast overloads delegate to T with mContext, so they work only after onCreate.
     */
    override fun showToast(msg: String?) {
        if (mContext != null) {
            T.show(mContext, msg)
        }
    }

    override fun showToast(msg: String?, resId: Int) {
        if (mContext != null) {
            T.showToast(mContext, msg, resId)
        }
    }

    /**
     * Created by the first showProgressDialog and reused afterwards. dismissProgressDialog and
     * onStop only hide it.
     */
    var progress: Dialog? = null
    override fun dismissProgressDialog() {
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
    }

    /**
     * Cancelable, the window animation and the content view are set only when the dialog is first
     * built, so a cancelable value passed on later calls has no effect. Text that SUtil.isEmpty
     * treats as empty hides the label.
     */
    override fun showProgressDialog(text: String, cancelable: Boolean) {
        if (mContext != null) {
            var tv: TextView? = null
            if (progress == null) {
                val view = LayoutInflater.from(mContext).inflate(R.layout.progress, null)
                progress = Dialog(mContext, R.style.default_dialog_style)
                progress?.window?.setWindowAnimations(R.style.NoAnimationDialog) //设置窗口弹出动画效果
                progress?.setCancelable(cancelable)
                progress?.setContentView(view)
            }
            if (progress != null) {
                tv = progress?.findViewById<TextView>(R.id.tv_progress)
            }
            if (!SUtil.isEmpty(text)) {
                tv?.visibility = View.VISIBLE
                tv?.text = text
            } else {
                tv?.visibility = View.GONE
            }
            progress?.show()
        }
    }

    override fun onDestroy() {
        BaseApplication.Companion.instance.removeActivity(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // 友盟统计为可选依赖，通过反射调用
        try {
            // The class is looked up by name, so it need not be on the classpath. If it is absent,
            // the printed ClassNotFoundException is the only effect and the lifecycle continues.
            // onResume is invoked on a new instance with this activity as the Context.
            val myClassLoader = Class.forName("com.umeng.analytics.MobclickAgent")
            val methodOnResume = myClassLoader.getDeclaredMethod("onResume", Context::class.java)
            methodOnResume.invoke(myClassLoader.newInstance(), this)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            val myClassLoader = Class.forName("com.umeng.analytics.MobclickAgent")
            val methodOnPause = myClassLoader.getDeclaredMethod("onPause", Context::class.java)
            methodOnPause.invoke(myClassLoader.newInstance(), this)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        // The dialog is dismissed whenever the activity stops, so it stays hidden on return until
        // showProgressDialog runs again.
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
        super.onStop()
    }

    companion object {


        /**********存储及手机权限统一配置部分**********/
        fun readWriteImagePermission(video: Boolean = false): Array<String> {
            // On API 34 and above this asks for images, plus videos when video is true, plus the
            // partial-selection permission given by name. On API 33 it drops the partial-selection
            // permission. On 32 and below it asks for external storage write and read and ignores
            // video. For example, video = false on API 34 gives two entries.
            return if (Build.VERSION.SDK_INT >= 34) {//android14 及以上，增加部分选取权限
                if (video) {
                    arrayOf(
                        READ_MEDIA_IMAGES,
                        READ_MEDIA_VIDEO,
                        "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                    )
                } else {
                    arrayOf(
                        READ_MEDIA_IMAGES,
                        "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                    )
                }
            } else if (Build.VERSION.SDK_INT > 32) {//android13
                if (video) arrayOf(
                    READ_MEDIA_IMAGES,
                    READ_MEDIA_VIDEO
                ) else arrayOf(READ_MEDIA_IMAGES)
            } else {    //android12 及以下
                arrayOf(
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE
                )
            }
        }

        //android14 及以上
        @RequiresApi(api = 34)
        fun readWriteImageDispensableMap(video: Boolean): Array<Array<String>> {
            // The first group holds the media permissions, with video added when asked, and the
            // second holds only the user-selected permission.
            return if (video) {
                arrayOf(
                    arrayOf(
                        READ_MEDIA_IMAGES,
                        READ_MEDIA_VIDEO
                    ), arrayOf("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
                )
            } else {
                arrayOf(
                    arrayOf(
                        READ_MEDIA_IMAGES
                    ), arrayOf("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
                )
            }
        }

        /**
         * The label switches at API 33, the same level at which readWriteImagePermission switches
         * to media permissions.
         */
        val filePermissionName: String get() {
            return if (Build.VERSION.SDK_INT > 32) "照片和视频" else "文件存储"
        }

        val devicePermissionName: String get() {
            return "电话"
        }
    }
}
