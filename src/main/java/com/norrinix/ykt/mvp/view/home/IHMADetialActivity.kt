/*
 * Shows a certificate's detail screen and sends the user to trial study, purchase, study,
 * certificate viewing or activation, depending on an integer flag returned by the server. onCreate
 * reads cert_id from the launching intent. onResume calls initDate, which fetches the detail and
 * hands it to initView, so the screen is fetched and rebound every time it comes back into view.
 * initView stores the bean in data, fills the text fields, sets the bottom buttons for the current
 * flag and attaches their handlers. loadAndStudy and createOrder later read data.id_2, so they
 * only work after a successful bind.
 */
package com.norrinix.ykt.mvp.view.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.wxapi.IHMADPayActivity
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.CERT
import com.norrinix.ykt.Const
import com.norrinix.ykt.DialogHelper
import com.norrinix.ykt.SKILL_CERT
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.HomeClassBean
import com.norrinix.ykt.net.stract.CheckOrderBean
import com.norrinix.ykt.wiget.ResizableImageView

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.LogUtils

import java.util.Objects

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements View.OnClickListener so that one onClick serves both the advisory link and the
 * buttons of the activation dialog, which receives this activity as its listener.
 */
class IHMADetialActivity : BaseBarActivity(), View.OnClickListener {

    /**
     * The bean from the last successful bind. It stays null until the first fetch succeeds.
     */
    var data: HomeClassBean? = null
    /**
     * Becomes true once the detail pictures have been appended. initDate passes !init, so the
     * refetch on each onResume does not add the images a second time. If the first bind had no
     * pictures, the flag stays false and a later bind can still add them.
     */
    var init = false
    /**
     * Kept so that the activation success callback in onClick can dismiss the dialog it opened.
     */
    var activeDialog: Dialog? = null
    /**
     * Filled from the intent extra and may become null if the extra is absent. It is sent as text
     * to the detail and activation APIs and parsed to Int when opening the certificate screen.
     */
    var cert_id: String? = ""

    /**
     * onResume also runs right after onCreate, so the first load happens here. Returning from
     * login, payment or study refreshes the flag and the buttons.
     */
    override fun onResume() {
        super.onResume()
        initDate()
    }

    var order_num = ""

    /**
     * Registers only the advisory click here. Every other handler is attached in initView after
     * data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ihmadetial)
        setToolbar(findViewById<View>(R.id.toolbar))
        if (intent != null) {
            cert_id = intent.getStringExtra("cert_id")
        }
        findViewById<TextView>(R.id.tv_advisory).setOnClickListener(this)


    }

    /**
     * Requires App.token to be non-null, because the !! throws otherwise. Results are delivered on
     * the main thread so that initView can touch views.
     */
    private fun initDate() {
        Net.getInstance().apiService.getCertDetial(cert_id, App.token!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<HomeClassBean>>(this) {
                    override fun onSuccess(t: BR<HomeClassBean>?) {
                        LogUtils.e("ERR====================" + t)
                        LogUtils.e("ERR====================" + t.hashCode())
                        // An empty response leaves the current screen unchanged.
                        if (t?.data != null) {
                            initView(t.data, !init)
                        }
                    }


                    // Any failure closes the screen, since there is nothing to show.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        finish()
                    }
                })
    }


    /**
     * Handlers attached here capture the data parameter, so after a rebind each button acts on the
     * latest bean. A view's visibility or enabled state set by an earlier bind stays as it was
     * unless the current branch sets it again.
     */
    private fun initView(data: HomeClassBean?, addImg: Boolean) {
        this.data = data
        findViewById<TextView>(R.id.tv_title).setText(data?.name)
        findViewById<TextView>(R.id.tv_subs).setText(data?.subtitle)
        // Only the first character, the currency sign, is scaled to 60% size. For example, a price
        // of 99 renders as "¥99" with a smaller "¥".
        var spanString = SpannableString("¥" + data?.price)
        spanString.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_cost).setText(spanString)
        // The day, lecture and enrollment counts are joined with their unit characters before
        // being passed to SUtil.getSpanEndString. A null bean yields the text "null" plus the
        // unit.
        findViewById<TextView>(R.id.tv_period).setText(SUtil.getSpanEndString((data?.days.toString() + "天"), 0.6f))
        findViewById<TextView>(R.id.tv_length).setText(SUtil.getSpanEndString((data?.lecture.toString() + "门"), 0.6f))
        findViewById<TextView>(R.id.tv_menbers).setText(SUtil.getSpanEndString((data?.enroll.toString() + "人"), 0.6f))
        findViewById<TextView>(R.id.tv_servise).setText("配套辅助    1v1学习顾问    课程缓存")
        // TextUtils.isEmpty treats both null and "" as empty. Either one hides the audience row
        // and the included block together.
        if (TextUtils.isEmpty(data?.cert_object)) {
            findViewById<TableRow>(R.id.tr_who).visibility = View.GONE
            findViewById<View>(R.id.include).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_suitable_for).setText(data?.cert_object)
        }
        if (TextUtils.isEmpty(data?.cert_intro)) {
            findViewById<TableRow>(R.id.tr_introduce_title).visibility = View.GONE
            findViewById<TableRow>(R.id.tr_introduce).visibility = View.GONE
        } else {
            // Uses the flagged fromHtml overload from API 24 (N) onward and the single-argument
            // form on older devices.
            findViewById<TextView>(R.id.tv_introduce).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(data?.cert_intro, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(data?.cert_intro)
        }
        // The trial button checks for login at click time rather than trusting the flag. A missing
        // token opens the login prompt, and only the positive button launches login.
        findViewById<Button>(R.id.bt_test).setOnClickListener {
            if (App.token.isNullOrEmpty()) {
                var frag4notice = DialogFrag4Notice.newInstance("请先登录", "您还未登录，请先登录再进行操作",
                        arrayListOf("取消", "登录"))
                frag4notice.setClick(ClickProxy(View.OnClickListener { v ->
                    if (v.id == R.id.positive) {
                        // Only this login path passes isVisiter=true. The two bottom-button
                        // prompts below start login without that extra.
                        startActivity(Intent(this@IHMADetialActivity, AccountLoginActivity::class.java).putExtra("isVisiter", true))
                    }
                    frag4notice.dismiss()
                }))
                frag4notice.show(supportFragmentManager, "login")
            } else {
                loadAndStudy(true, data?.type, 1)
            }
        }
        // The branches are mutually exclusive. A flag outside -1 to 6 matches none of them and
        // leaves the bottom buttons as the layout or a previous bind left them.
        if (data?.flag == -1) {// not logged in
            findViewById<Button>(R.id.bt_bottom_join).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_test).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_study).visibility = View.GONE
            // While logged out, both bottom buttons only offer the login prompt. Neither one
            // starts study or an order.
            findViewById<Button>(R.id.bt_bottom_test).setOnClickListener {
                var frag4notice = DialogFrag4Notice.newInstance("请先登录", "您还未登录，请先登录再进行操作",
                        arrayListOf("取消", "登录"))
                frag4notice.setClick(ClickProxy(View.OnClickListener { v ->
                    if (v.id == R.id.positive) {
                        startActivity(Intent(this@IHMADetialActivity, AccountLoginActivity::class.java))
                    }
                    frag4notice.dismiss()
                }))
                frag4notice.show(supportFragmentManager, "login")
            }
            findViewById<Button>(R.id.bt_bottom_join).setOnClickListener {
                var frag4notice = DialogFrag4Notice.newInstance("请先登录", "您还未登录，请先登录再进行操作",
                        arrayListOf("取消", "登录"))
                frag4notice.setClick(ClickProxy(View.OnClickListener { v ->
                    if (v.id == R.id.positive) {
                        startActivity(Intent(this@IHMADetialActivity, AccountLoginActivity::class.java))
                    }
                    frag4notice.dismiss()
                }))
                frag4notice.show(supportFragmentManager, "login")
            }
        } else if (data?.flag == 0 || data?.flag == 5) {// not purchased
            findViewById<Button>(R.id.bt_bottom_join).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_test).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_study).visibility = View.GONE
            // A trial uses isVisiter=true and is_continue=1. The study branch below uses false and
            // 0.
            findViewById<Button>(R.id.bt_bottom_test).setOnClickListener {
                loadAndStudy(true, data?.type, 1)
            }
            findViewById<Button>(R.id.bt_bottom_join).setOnClickListener {
                createOrder()
            }
        } else if (data?.flag == 1 || data?.flag == 6) {// purchased, ready to study
            findViewById<Button>(R.id.bt_bottom_join).visibility = View.GONE
            findViewById<Button>(R.id.bt_bottom_test).visibility = View.GONE
            // bt_test is hidden only in this branch and shown again only in the flag 4 branch.
            findViewById<Button>(R.id.bt_test).visibility = View.GONE
            findViewById<Button>(R.id.bt_bottom_study).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_study).setText("课程学习")
            findViewById<Button>(R.id.bt_bottom_study).setOnClickListener {
                loadAndStudy(false, data?.type, 0)
            }
        } else if (data?.flag == 2) {// certificate obtained
            findViewById<Button>(R.id.bt_bottom_join).visibility = View.GONE
            findViewById<Button>(R.id.bt_bottom_test).visibility = View.GONE
            findViewById<Button>(R.id.bt_bottom_study).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_study).setText("查看证书")
            findViewById<Button>(R.id.bt_bottom_study).setOnClickListener {
                // cert_id is parsed with toInt, so a non-numeric id throws here. A null id yields
                // a null extra.
                startActivity(Intent(mContext, CertificateDetialActivity::class.java).putExtra("cert_id", cert_id?.toInt()))
            }
        } else if (data?.flag == 3) {// certificate not activated
            findViewById<Button>(R.id.bt_bottom_join).visibility = View.GONE
            findViewById<Button>(R.id.bt_bottom_test).visibility = View.GONE
            findViewById<Button>(R.id.bt_bottom_study).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_study).setText("激活证书")
            findViewById<Button>(R.id.bt_bottom_study).setOnClickListener {
                // The dialog's positive and bt_update buttons land in onClick, which activates the
                // certificate and dismisses this dialog on success.
                activeDialog = DialogHelper.showRichActiveDialog(mContext, this@IHMADetialActivity)
            }
        } else if (data?.flag == 4) {// expired: disabled "expired" button plus repurchase
            findViewById<Button>(R.id.bt_bottom_join).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_bottom_test).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_test).visibility = View.VISIBLE
            // The test button is relabelled and disabled, so only the trial button and the
            // repurchase button stay actionable.
            findViewById<Button>(R.id.bt_bottom_test).setText("已过期")
            findViewById<Button>(R.id.bt_bottom_test).isEnabled = false

            findViewById<Button>(R.id.bt_bottom_join).setText("重新购买")
            findViewById<Button>(R.id.bt_test).setOnClickListener {
                loadAndStudy(true, data?.type, 1)
            }
            findViewById<Button>(R.id.bt_bottom_join).setOnClickListener {
                createOrder()
            }
        }
        // Pictures are added only when addImg is true and the list is non-empty, which makes the
        // image block a one-time append.
        if (addImg && data?.detail_picture != null && data.detail_picture!!.isNotEmpty()) {
            init = true
            data.detail_picture!!.forEach {
                // Each URL gets a full-width, wrap-height image view. It is loaded at the source's
                // own size in ARGB_8888 and appended to ll_info in list order.
                var iv = ResizableImageView(mContext)
                iv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                Glide.with(this).load(it)
                        .apply(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .into(iv)
                findViewById<LinearLayout>(R.id.ll_info).addView(iv)
            }
        }
    }

    /**
     * Called from onCreate. It enables the back icon and sets the fixed screen title.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "证书介绍"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.positive, R.id.bt_update -> {//激活
                // A null cert_id becomes the string "null" here.
                Net.getInstance().apiService.activeCert(App.token, cert_id.toString())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<Objects>>(this) {

                            override fun onSuccess(t: BR<Objects>?) {
                                // Refetches first so that the flag, and therefore the buttons,
                                // reflect the activated state. The dialog is closed afterwards.
                                initDate()
                                activeDialog?.dismiss()
                                view?.showToast("激活成功", R.drawable.toast_success)
                            }

                            override fun onCompleted() {
                                super.onCompleted()
                            }
                        })

            }
            R.id.tv_advisory -> {
                // Opens the web page given by Const.URL.BUSINESS_BRIAGE, with an extra asking the
                // web screen to finish when the user goes back.
                startActivity(Intent(this, BaseWebViewActivity::class.java).putExtra("url", Const.URL.BUSINESS_BRIAGE).putExtra("finishWhenBack", true))
            }
        }

    }

    /**
     * Type "1" selects CERT and "2" selects SKILL_CERT. Any other value leaves the global
     * App.learn_type as it was. The course screen receives data.id_2 as its certificate id, not
     * the cert_id field.
     */
    fun loadAndStudy(isVisiter: Boolean, type: String?, is_continue: Int) {
        if ("1" == type) {
            App.learn_type = CERT
        } else if ("2" == type) {
            App.learn_type = SKILL_CERT
        }
        startActivity(Intent(this, CourseLearningNewActivity::class.java)
                .putExtra("cert_id", data?.id_2?.toInt())
                .putExtra("course_id", 0)
                .putExtra("is_continue", is_continue)
                .putExtra("is_audition", true)
                .putExtra("audition", true)
                .putExtra("course_type", 2))
    }

    /**
     * Checks for an existing order for data.id_2 under product type "24". A progress dialog is
     * shown in onStart and removed in onCompleted.
     */
    fun createOrder() {
        Net.getInstance().apiService.getCheckOrder("${data?.id_2}", "24")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<CheckOrderBean>>(this) {

                    override fun onStart() {
                        super.onStart()
                        showProgressDialog()
                    }

                    override fun onSuccess(t: BR<CheckOrderBean>?) {
                        val bean = t?.data
                        if (bean != null) {
                            // When the server reports an existing order, the user goes to the
                            // payment entry with the server's order number. Otherwise the pay
                            // screen is opened with id_2 as orderNum. Both paths use request code
                            // 1, so their results arrive in onActivityResult.
                            if (bean.flag == 1) {//订单已经创建
                                showToast("订单已存在,请勿重复创建")
                                startActivityForResult(Intent(mContext, OrderPayEntryActivity::class.java)
                                        .putExtra("num", bean.order_num).putExtra("product_type", "24"), 1)
                            } else {//第一次创建
                                startActivityForResult(Intent(mContext, IHMADPayActivity::class.java).putExtra("orderNum", "${data?.id_2}").putExtra("product_type", "24"), 1)
                            }
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        dismissProgressDialog()
                    }
                })

    }


    /**
     * Acts only on RESULT_OK with request code 1. It refreshes the detail and opens the payment
     * entry using the order number held in the global App.order_num.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("resultCodemethod======" + resultCode)
        LogUtils.e("requestCodemethod======" + requestCode)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    initDate()
                    startActivity(Intent(mContext, OrderPayEntryActivity::class.java).putExtra("num", App.order_num).putExtra("product_type", "24"))
                }
            }
        }

    }

    /**
     * Pauses this activity's in-flight Glide image loads while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
