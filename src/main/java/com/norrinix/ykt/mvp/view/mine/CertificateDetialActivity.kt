/*
 * Shows one certificate's progress screen and drives what the user can do next at each of its four
 * stages. Data comes either from the "cert_info" extra or from the certDetial request, and both
 * paths end in refreshUI, which fills the text views, the exam buttons, the blue/red action
 * buttons and the four-step indicator from certProgress. The init and changed flags are shared
 * across the lifecycle: onResume refetches once a first load has happened, and onBackPressed
 * returns the refreshed info to the caller only after a fetch succeeded. Child screens launched
 * with request code 1 trigger a reload when they return RESULT_OK.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norrinix.R
import com.norrinix.exam.ExamNoticeActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.apply.IDCardRecognitionActivity
import com.norrinix.ykt.mvp.view.home.IHMADetialActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CertificateInfo
import com.norrinix.ykt.net.bean.OrderResult
import com.norrinix.ykt.wiget.CertDetialIndicaterLinearLayout
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.WXPayEntryActivity

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.DialogFrag4Notice

import kotlinx.android.synthetic.main.activity_my_certificate.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CertificateDetialActivity : BaseActivity(), View.OnClickListener {
    /**
     * The first resume can reuse the info passed in the intent; every later resume (init already
     * true) clears cert_info so initData always goes to the network and picks up changes made in
     * screens opened from here.
     */
    override fun onResume() {
        super.onResume()
        if(!init){
            initData()
        }else{
            cert_info=null
            initData()
        }

    }

    /**
     * Both paths stamp cert_id onto the info before rendering, because the exam clicks in onClick
     * read cert_info.cert_id rather than the field. Only the network path sets changed, so a
     * screen fed purely by the intent never returns a result on back.
     */
    private fun initData() {
        if (cert_info != null) {
            init=true
            cert_info!!.cert_id=cert_id
            refreshUI(cert_info!!)
        } else {
            Net.getInstance().apiService.certDetial(App.token!!, cert_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<CertificateInfo>>(this) {
                    override fun onStart() {
                        super.onStart()
                    }

                    // A null body or null data is ignored, leaving the previous UI and flags
                    // untouched.
                    override fun onSuccess(t: BR<CertificateInfo>?) {
                        if(t?.data!=null){
                            init=true
                            t.data?.cert_id=cert_id
                            refreshUI(t.data!!)
                            changed=true
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
        }

    }

    /**
     * Taken from the "cert_id" extra, 0 when absent; used in every request and in the purchase
     * screens, where it is sent as a String.
     */
    var cert_id: Int = 0
    var cert_info: CertificateInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading extras before setContentView is fine here because no view is touched until
        // onResume calls initData.
        cert_id = intent.getIntExtra("cert_id", 0)
        if (intent.hasExtra("cert_info")){
            cert_info = intent.getParcelableExtra("cert_info")
        }
        setContentView(R.layout.activity_my_certificate)
        findViewById<TextView>(R.id.tv_simulation).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_formal).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        // The prefix before the number is five characters, so highlighting from index 5 to
        // s.length colours exactly the hotline number.
        var s = "客服热线:${App.hot_line}"
        findViewById<TextView>(R.id.tv_hotline).text =
            SUtil.highLightString(s, 5, s.length)
        findViewById<TextView>(R.id.tv_hotline).setOnClickListener(this)
    }

    /**
     * Stores the info as the activity's current state, then renders every section from it. select
     * gets certProgress - 1, so stage 3 checks the first three indicator boxes and stage 1 checks
     * only the first.
     */
    public fun refreshUI(cert_info: CertificateInfo) {
        this.cert_info = cert_info
        findViewById<TextView>(R.id.tv_name).text = cert_info.certName
        Glide.with(this).load(cert_info.picture).into(findViewById<ImageView>(R.id.iv_cover))
        initInfo1(cert_info)
        initInfo2(cert_info)
        initExamButton(cert_info)
        initBlueButton(cert_info)
        initScoreView(cert_info)
        select(cert_info.certProgress - 1)
    }

    private fun initScoreView(cert_info: CertificateInfo) {
        val stage = cert_info.certProgress
    }

    /**
     * Picks the blue button's label and action from the stage. Outside stages 3 and 4, an expired
     * certificate always wins and offers a repurchase. Otherwise, for example, stage 2 with
     * testNum 2, testStatus 3, isMark 1 and a valid course lands on the paid makeup-application
     * branch.
     */
    private fun initBlueButton(cert_info: CertificateInfo) {
        if (cert_info.certProgress != 3 && cert_info.certProgress != 4 && cert_info.certExpire) {
            bt_blue.visibility = View.VISIBLE
            bt_blue.text = "重新购买"
            bt_blue.setOnClickListener {
                startActivity(
                    Intent(mContext, IHMADetialActivity::class.java)
                        .putExtra("cert_id", cert_id.toString())
                )
            }
        } else {
            // Stage 1: a repurchase button appears only when the course has expired; otherwise it
            // is hidden.
            if (cert_info.certProgress == 1) {
                if (cert_info.courseExpire) {
                    bt_blue.isEnabled=true
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.text = "重新购买"
                    bt_blue.setOnClickListener {
                        startActivity(
                            Intent(mContext, IHMADetialActivity::class.java)
                                .putExtra("cert_id", cert_id.toString())
                        )
                    }
                } else {
                    bt_blue.visibility = View.GONE
                }
            } else if (cert_info.certProgress == 2) {
                // Stage 2 branches are checked in order, so the testNum in 2..3 case must stay
                // before testNum < 4. The later branch then only catches testNum 0 or 1, or 2..3
                // with testStatus 6. isPass == 1 leaves the button as it already was.
                bt_blue.isEnabled=!cert_info.courseExpire
                if (cert_info.courseExpire && cert_info.testNum <= 1) {
                    bt_blue.isEnabled=true
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.text = "重新购买"
                    bt_blue.setOnClickListener {
                        startActivity(
                            Intent(mContext, IHMADetialActivity::class.java)
                                .putExtra("cert_id", cert_id.toString())
                        )
                    }
                } else if (cert_info.isPass == 1) {
                } else if (cert_info.testNum in 2..3 && cert_info.testStatus != 6 && cert_info.isMark == 1) {
                    bt_blue.isEnabled=true
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.text = "申请补考"
                    bt_blue.setOnClickListener {
                        // Creates a paid reset order for this certificate. flag 1 sends the order
                        // number to OrderPayEntryActivity with product type "24"; any other flag
                        // hands the whole order result to WXPayEntryActivity.
                        Net.getInstance().apiService.createPayBusiness(
                            Const.API.BUSINESS_TYPE_RESET,
                            App.token!!,
                            cert_id,
                            6
                        ).subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NESubscriber<BR<OrderResult>>(this) {
                                override fun onSuccess(t: BR<OrderResult>?) {
                                    if (t?.data != null) {
                                        if (t.data?.flag == 1) {
                                            startActivity(
                                                Intent(mContext, OrderPayEntryActivity::class.java)
                                                    .putExtra("num", t?.data?.order_num)
                                                    .putExtra("product_type", "24")

                                            )
                                        } else {
                                            startActivity(
                                                Intent(mContext, WXPayEntryActivity::class.java)
                                                    .putExtra("data", t?.data)
                                            )
                                        }
                                    }
                                }
                            })

                    }
                } else if ( cert_info.testNum < 4 && 1==cert_info.isMark ) {
                    bt_blue.isEnabled=true
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.text = "补考"
                    bt_blue.setOnClickListener {
                        startActivity(
                            Intent(mContext, ExamNoticeActivity::class.java)
                                .putExtra("is_mock", false)
                                .putExtra("cert_id", cert_id)
                        )
                    }
                }else if (cert_info.testNum == 4 && cert_info.testStatus == 2) {
                    // After four attempts with testStatus 2, only a repurchase is offered.
                    bt_blue.isEnabled=true
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.text = "重新购买"
                    bt_blue.setOnClickListener {
                        startActivity(
                            Intent(mContext, IHMADetialActivity::class.java)
                                .putExtra("cert_id", cert_id.toString())
                        )
                    }
                } else {
                    bt_blue.visibility = View.GONE
                }

            } else if (cert_info.certProgress == 3) {
                // Stage 3: one click handler serves every apply status, but statuses 2 and 4
                // disable the button so it cannot fire. Request code 1 makes onActivityResult
                // reload on success.
                bt_blue.isEnabled=true
                bt_blue.setOnClickListener {
                    startActivityForResult(
                        Intent(mContext, IDCardRecognitionActivity::class.java)
                            .putExtra("accredit_id", cert_info.accredit_id)
                            .putExtra("certType", cert_info.certType),
                        1
                    )
                }
                bt_red.visibility = View.GONE
                if (cert_info.applyStatus == 1) {
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.text = "填写信息"
                } else if (cert_info.applyStatus == 2) {
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.isEnabled=false
                    bt_blue.text = "10个工作日内审核完成"
                } else if (cert_info.applyStatus == 3) {
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.text="重新填写"
                    bt_red.visibility=View.VISIBLE
                    // Rejected applications (status 3) also show the red button, which opens a
                    // notice with the server's remark. Its single option reopens the same form
                    // with request code 1 and dismisses the dialog.
                    bt_red.setOnClickListener {
                        var info=cert_info.remark
                        var fragment = DialogFrag4Notice.newInstance(
                            "审核不通过",
                            info,
                            arrayListOf("重新填写")
                        )
                        fragment.setClick(
                            ClickProxy {
                                startActivityForResult(
                                    Intent(this, IDCardRecognitionActivity::class.java)
                                        .putExtra("accredit_id", cert_info.accredit_id)
                                        .putExtra("certType", cert_info.certType),
                                    1
                                )
                                fragment.dismiss()
                            }
                        )
                        fragment.show(supportFragmentManager, "re_apply")
                    }
                } else if (cert_info.applyStatus == 4) {
                    bt_blue.visibility = View.VISIBLE
                    bt_blue.isEnabled=false
                    bt_blue.text="待处理"
                }


            } else if (cert_info.certProgress == 4) {
                bt_blue.visibility = View.GONE
            }

        }

    }

    /**
     * Resets the red button first so only stage 3 with applyStatus 3 (set later in initBlueButton)
     * can show it. Each stage writes its own text into tv_info1.
     */
    private fun initInfo1(cert_info: CertificateInfo) {
        bt_red.visibility = View.GONE
        if (cert_info.certProgress == 1) {
            // The range 20 to 24 highlights the four characters naming the after-course test.
            findViewById<TextView>(R.id.tv_info1).text =
                SUtil.highLightString(
                    "专家建议:完成85%以上的课程学习并参与课后测试,将大大提高通过证书考试的概率哦~",
                    20,
                    24
                )
        } else if (cert_info.certProgress == 2) {
            // isMark 0 means no result is shown yet, so a waiting message replaces the score
            // block.
            if (cert_info.isMark == 0) {
                findViewById<TextView>(R.id.tv_info1).text =
                    "考试成绩将于15个工作日内出具，请耐心等候。 如有疑问，可致电垂询客服"
            } else {
                findViewById<TextView>(R.id.tv_info1).text =
                    "考核时间: ${cert_info.markTime}\n考核成绩: ${cert_info.score}\n考核结果: 未通过"
            }
        } else if (cert_info.certProgress == 3) {
            findViewById<TextView>(R.id.tv_info1).text = "考核时间: ${cert_info.examTime}\n考核成绩: ${cert_info.score}\n考核结果: 通过"
        } else if (cert_info.certProgress == 4) {
            findViewById<TextView>(R.id.tv_info1).visibility = View.VISIBLE
            // New users get the date from awardTime(); others use certStartTime, with a
            // placeholder when it is null.
            if (cert_info.isNewUser == 1) {
                findViewById<TextView>(R.id.tv_info1).text =
                    "持证人: ${cert_info.trueName}\n注册号: ${cert_info.certNo}\n颁发日期: ${cert_info.awardTime()}"
            } else {
                findViewById<TextView>(R.id.tv_info1).text =
                    "持证人: ${cert_info.trueName}\n注册号: ${cert_info.certNo}\n颁发日期: ${if (cert_info.certStartTime == null) "暂未获得" else cert_info.certStartTime}"
            }


            // The production note shows only for new users whose certMakeStatus is 0 and whose
            // certMakeText is non-empty; in every other stage-4 case it is hidden.
            if (cert_info.certMakeStatus == 0 && cert_info.isNewUser == 1 && !TextUtils.isEmpty(
                    cert_info.certMakeText
                )
            ) {
                findViewById<TextView>(R.id.tv_make_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_make_info).text = "${cert_info.certMakeText}"
            } else {
                findViewById<TextView>(R.id.tv_make_info).visibility = View.GONE
            }
        }
    }

    /**
     * tv_info2 keeps its layout text at stage 3, gets a congratulation line naming the certificate
     * at stage 4, and is hidden otherwise.
     */
    private fun initInfo2(cert_info: CertificateInfo) {
        if (cert_info.certProgress == 3) {
            findViewById<TextView>(R.id.tv_info2).visibility = View.VISIBLE
        } else if (cert_info.certProgress == 4) {
            findViewById<TextView>(R.id.tv_info2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_info2).text =
                "恭喜您已通过${cert_info.certName}的标准化考试,达到相关专业水平,具备相应职业资格或职业能力!"
        } else {
            findViewById<TextView>(R.id.tv_info2).visibility = View.GONE
        }
    }

    /**
     * The exam entry points exist only at stage 1; later stages hide both.
     */
    private fun initExamButton(cert_info: CertificateInfo) {
        if (cert_info.certProgress == 1) {
            findViewById<TextView>(R.id.tv_simulation).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_formal).visibility = View.VISIBLE
            if (cert_info.isMock == 1) {  //有模拟考试
                if (cert_info.mockMark == 0) { //阅卷中
                    findViewById<TextView>(R.id.tv_simulation).isEnabled = false
                    findViewById<TextView>(R.id.tv_simulation).text = "模拟考试(评卷中)"


                } else {
                    findViewById<TextView>(R.id.tv_simulation).isEnabled = true
                    findViewById<TextView>(R.id.tv_simulation).text = "模拟考试(查看结果)"


                }
            }

            // testNum counts formal attempts: 0 shows the plain label, 1 to 3 the makeup label,
            // and 4 or more disables the button.
            if (cert_info.testNum == 0) {

                findViewById<TextView>(R.id.tv_formal).text = "正式考试"

            } else if (cert_info.testNum < 4) {
                findViewById<TextView>(R.id.tv_formal).text = "正式考试(补考)"

            } else {
                findViewById<TextView>(R.id.tv_formal).isEnabled = false
                findViewById<TextView>(R.id.tv_formal).text = "正式考试"

            }


        } else {
            findViewById<TextView>(R.id.tv_simulation).visibility = View.GONE
            findViewById<TextView>(R.id.tv_formal).visibility = View.GONE
        }
    }

    /**
     * Requires ll_progress to hold at least four CheckBox children, since each of indexes 0..3 is
     * cast. Any index below 0 leaves all boxes unchecked.
     */
    fun select(index: Int) {
        for (i in 0..3) {
            (findViewById<CertDetialIndicaterLinearLayout>(R.id.ll_progress).getChildAt(i) as CheckBox).isChecked =
                i <= index

        }
        // The custom layout is asked to lay out again after the checked states change.
        findViewById<CertDetialIndicaterLinearLayout>(R.id.ll_progress).requestLayout()
    }

    override fun initStatusBar() {
        super.initStatusBar()
        UiUtil.setStatusTextColor(false, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_hotline -> {
                var hot = App.hot_line!!
                startActivity(IntentUtil.getCallPhoneIntent(hot))
            }
            R.id.iv_back -> {
                finish()
            }
            // Expired courses only get a failure toast. Otherwise the formal exam notice opens
            // with is_mock 0.
            R.id.tv_formal -> {
                if(cert_info?.courseExpire!!){
                    showToast("证书已过学习期限", R.drawable.toast_faild)
                }else  {
                    startActivity(
                        Intent(mContext, ExamNoticeActivity::class.java)
                            .putExtra("is_mock", 0)
                            .putExtra("cert_id", cert_info?.cert_id)
                    )
                } }
            // When the mock has been marked (mockMark 1), the stored mockExamResultId opens its
            // result page instead of starting a new mock.
            R.id.tv_simulation -> {
                if(cert_info?.courseExpire!!){
                    showToast("证书已过学习期限", R.drawable.toast_faild)
                }else if (cert_info?.mockMark == 1) {
                    startActivity(
                        Intent(mContext, ExamResultActivity::class.java)
                            .putExtra("is_mock", 1)
                            .putExtra("cert_id", cert_info?.cert_id)
                            .putExtra("id", cert_info?.mockExamResultId)
                    )
                } else {
                    startActivity(
                        Intent(mContext, ExamNoticeActivity::class.java)
                            .putExtra("is_mock", 1)
                            .putExtra("cert_id", cert_info?.cert_id)
                    )
                }
            }
        }
    }

    /**
     * Set only by a successful network load in initData.
     */
    var changed=false
    /**
     * When the data was refreshed, the current info is sent back as RESULT_OK so the caller can
     * update its copy; otherwise back behaves as usual with no result.
     */
    override fun onBackPressed() {
        if(changed){
            if(cert_info!=null){
                setResult(Activity.RESULT_OK,Intent().putExtra("cert_info",cert_info as Parcelable))
            }
            finish()
        }else{
            super.onBackPressed()
        }
    }
    /**
     * Becomes true after the first successful render and switches onResume to refetching.
     */
    var init=false
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is used only by the identity-form launches in initBlueButton.
        if(resultCode== Activity.RESULT_OK && requestCode==1){
            initData()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pausing Glide here stops pending image loads, such as the cover, while the screen is not
        // visible.
        Glide.with(this).pauseRequests()
    }
}
