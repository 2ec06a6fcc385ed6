/*
 * Shows the user's certificates as a swipeable gallery and lets them activate a certificate or
 * open its detail screen. onCreate sets up the pager and fetches the list, and each certificate
 * becomes one image page in list order, so page index i matches infos[i]. Selecting a page fetches
 * that certificate's detail, stores it back into infos and, if the page is still current,
 * refreshes the button and text panel, prompting activation when the certificate is inactive.
 * infos, vp.currentItem and activeDialog are shared by the click handler, the network callbacks
 * and onActivityResult; infos stays null until the list request succeeds.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.DialogHelper
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CertificateInfo

import edu.melvora.swant.baselib.common.adapter.ViewsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.util.UiUtil

import java.util.ArrayList
import java.util.Objects

import kotlinx.android.synthetic.main.activity_my_certificates.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyCertificatesActivity: BaseActivity(), View.OnClickListener {


    /**
     * Dispatches by view id: back closes the screen, the check button branches on the current
     * certificate's activation state, and the activate and update ids call activeCert for the
     * current page.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> this.finish()
            R.id.bt_check -> {
                Log.i("cert_id", "${vp.currentItem}_${infos?.get(vp.currentItem)?.cert_id}")
                // An inactive current certificate opens the activation dialog, kept in
                // activeDialog so the activeCert callbacks can dismiss it; any other case opens
                // the detail screen.
                if (infos != null && infos!![vp.currentItem] != null && !infos!![vp.currentItem].isActivate()) {
                    activeDialog = DialogHelper.showRichActiveDialog(getMContext(), this)
                } else {
                    // Request code 1 must match the check in onActivityResult, which reads the
                    // updated certificate back from the "cert_info" extra.
                    startActivityForResult(
                        Intent(getMContext(), CertificateDetialActivity::class.java)
                            .putExtra("cert_id", if (infos != null && infos!![vp.currentItem] != null) infos!![vp.currentItem].cert_id else null),
                        1
                    )
                    // Passing 0 for both animations turns off the window transition into the
                    // detail screen.
                    overridePendingTransition(0, 0)
                }
            }
            R.id.bt_active, R.id.bt_update -> {
                // The nullable id is turned into a string, so a missing entry sends the text
                // "null" rather than failing here.
                Net.getInstance().apiService
                    .activeCert(App.token, (if (infos != null && infos!![vp.currentItem] != null) infos!![vp.currentItem].cert_id else null).toString())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NESubscriber<BR<Objects>>(this){
                        // After activation the current page's detail is fetched again, so initUI
                        // redraws from the server's new state instead of guessing it locally.
                        override fun onSuccess(t: BR<Objects>?) {
                            if (activeDialog != null) activeDialog?.dismiss()
                            view?.showToast("激活成功", R.drawable.toast_success)
                            initCertInfo(infos?.get(vp.currentItem)?.cert_id, vp.currentItem)
                        }

                        // Dismissing here as well closes the dialog once the stream completes, not
                        // only in onSuccess.
                        override fun onCompleted() {
                            super.onCompleted()
                            if (activeDialog != null) activeDialog?.dismiss()
                        }
                    })
            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    var activeDialog: Dialog? = null
    /**
     * Filled by the list request and then updated entry by entry as details arrive or the detail
     * screen returns a result.
     */
    var infos: ArrayList<CertificateInfo>? = null
    var adapter: ViewsPagerAdapter? = null
    var init: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_certificates)
        iv_back?.setOnClickListener(this)
        adapter = ViewsPagerAdapter()
        // Keeps up to three pages on each side of the current one built, so neighbours stay loaded
        // while swiping.
        vp.offscreenPageLimit = 3
        vp.pageMargin = UiUtil.dp2px(getMContext(), 20).toInt()
        vp.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Every page change fetches detail for the newly shown certificate.
            override fun onPageSelected(position: Int) {
                initCertInfo(infos?.get(position)?.cert_id, position)
            }
        })
        // Shrink and fade pages as they move away from the center
        vp.setPageTransformer(true, ViewPager.PageTransformer { page, position ->
            when {
                // Pages more than one position from centre get the floor values.
                position < -1 || position > 1 -> {
                    page.alpha = MIN_ALPHA
                    page.scaleX = MIN_SCALE
                    page.scaleY = MIN_SCALE
                }
                // Only positions from -1 to 1 reach here. Scale is 1 - 0.3·|position|, and alpha
                // grows linearly with the same distance: at 0.2, scale is 0.94, scaleFactor is 0.8
                // and alpha is 0.8 + (0.1/0.3)·0.2 ≈ 0.867; at 0 both are 1; at ±1 both sit at
                // their floors.
                position <= 1 -> {
                    val scaleFactor: Float = Math.max(MIN_SCALE, 1 - Math.abs(position))
                    if (position < 0) {
                        page.scaleX = 1 + 0.3f * position
                        page.scaleY = 1 + 0.3f * position
                    } else {
                        page.scaleX = 1 - 0.3f * position
                        page.scaleY = 1 - 0.3f * position
                    }
                    page.alpha =
                        MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
                }
            }
        })

        // The adapter starts empty and pages are appended when the list arrives.
        vp.adapter = adapter
        Net.getInstance()
            .apiService
            .getCertList(App.token)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<ArrayList<CertificateInfo>?>>(this){
                // Each certificate becomes an ImageView loaded by Glide, given its picture URL as
                // transition name and added under its certName.
                override fun onSuccess(t: BR<ArrayList<CertificateInfo>?>?) {
                    if (t?.data != null) {
                        infos = t.data
                        if (infos?.size!! > 0) {
                            for (i in infos!!) {
                                var item = ImageView(getMContext())
                                item.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                Glide.with(this@MyCertificatesActivity)
                                    .load(i?.picture)
                                    .into(item)
                                ViewCompat.setTransitionName(item,i?.picture)
                                adapter?.addView(item,i?.certName!!)

                                adapter?.notifyDataSetChanged()
                            }
                            // With one page no page change happens, so detail is loaded directly;
                            // otherwise jumping to the last page fires onPageSelected, which loads
                            // that page.
                            if (adapter?.getItemSize() == 1) {
                                initCertInfo(infos?.get(0)?.cert_id, 0)
                            } else {
                                vp.currentItem = (adapter?.getItemSize()!!) - 1
                            }
                            init = true
                        }
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                }
            })
        bt_check.setOnClickListener(this)
    }

    /**
     * The position argument lets the result be stored in the right slot even after the user has
     * swiped away, while the UI is updated only if that page is still current.
     */
    private fun initCertInfo(cert_id: Int?, position: Int) {
        Net.getInstance()
            .apiService
            .certDetial(App.token!!, cert_id)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<CertificateInfo>>(this){
                override fun onSuccess(t: BR<CertificateInfo>?) {
                    if (t?.data != null) {
                        // Later lookups of the activation call, the detail intent and page changes
                        // read cert_id from infos, so the stored entry must carry the requested
                        // id.
                        t.data!!.cert_id = cert_id
                    }
                    t?.data?.let { infos?.set(position, it) }
                    if (position == vp.currentItem) initCertInfo(t?.data)
                }
            })
    }

    /**
     * Runs once a shown page's detail has loaded, so an inactive certificate prompts activation
     * each time its page is shown.
     */
    fun initCertInfo(info: CertificateInfo?) {
        if (info != null) initUI(info)
        if (!info?.isActivate()!!) {
            activeDialog = DialogHelper.showRichActiveDialog(getMContext(), this)
        }
    }

    /**
     * Floor values for the page transformer: far pages shrink to 70% and fade to 80% opacity.
     */
    private val MIN_SCALE = 0.7f
    private val MIN_ALPHA = 0.8f
    /**
     * Makes the status bar translucent so the layout draws beneath it.
     */
    override fun initStatusBar() {
        StatusBarUtil.setTranslucent(this)
    }
    /**
     * Inactive certificates show the activation label; active ones hide the button when
     * is_continue is 1 and otherwise show the view label.
     */
    private fun initUI(info: CertificateInfo?) {
        if (!info!!.isActivate()) {
            bt_check.visibility = View.VISIBLE
            bt_check.text = "证书激活"
        } else {
            if (info!!.is_continue == 1) {
                bt_check.visibility = View.GONE
            } else {
                bt_check.text = "查看证书"
                bt_check.visibility = View.VISIBLE
            }
            // A null certNo counts as empty, so the empty-state views are shown instead of the
            // text panel.
            if (!(info?.certNo?.isEmpty() ?: true)) {
                iv_empty.visibility = View.GONE
                tv_empty.visibility = View.GONE
                tv_info1.visibility = View.VISIBLE
                tv_info2.visibility = View.VISIBLE
                v_deliver.visibility = View.VISIBLE
                tv_info1.text =
                    "证书类型: \n${info?.certName}\n持证人: ${info?.trueName}\n注册号: ${info?.certNo}\n"
                tv_info2.text =
                    "恭喜您已通过${info?.certName}的标准化考试,达到相关专业水平,具备相应职业资格或职业能力!"
            } else {
                iv_empty.visibility = View.VISIBLE
                tv_empty.visibility = View.VISIBLE
                tv_info1.visibility = View.GONE
                tv_info2.visibility = View.GONE
                v_deliver.visibility = View.GONE
            }
        }
    }


    /**
     * The detail screen can return an updated certificate; it replaces the current entry and
     * redraws without a network call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            var info = data.getParcelableExtra<CertificateInfo>("cert_info")
            if (info != null) {
                infos!![vp.currentItem] = info
                initUI(info)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pauses Glide image loads while the activity is not visible.
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
