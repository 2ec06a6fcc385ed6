/*
 * Shows a single points-mall item, either as a product the user can exchange or as an existing
 * order. onCreate reads the title, order_id and id extras; a non-empty order_id selects order
 * mode. On every resume, initData fetches either the order detail or the product detail and hands
 * the result to onGetDataSuccess. onGetDataSuccess stores `data`, sets the action button's state
 * and fills the views, including picture views it adds at runtime. In product mode the button is
 * clickable only when credit covers the price. The click then confirms in a dialog, calls
 * exchangeGoods, and on success opens the order list with a success flag.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.umeng.analytics.MobclickAgent
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.UCPBNESubscriber
import com.norrinix.ykt.net.bean.PointsOrder
import com.norrinix.ykt.wiget.ResizableImageView
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.dialog.CustomAlertDialog

class PointsProductsDetailActivity : BaseBarActivity(), View.OnClickListener {
    /**
     * Holds the most recently loaded item. initButtonStatus and onClick read credit and
     * goods_points from it, so it must be set before either runs.
     */
    var data: PointsOrder? = null
    var title: String? = null
    /**
     * Derived in onCreate from order_id, not from any intent extra.
     */
    var is_order:Boolean?=false
    var order_id:String?=""
    var id: String? = ""
    /**
     * Tracks the picture views added to ll_content on the previous load so that a reload can
     * remove them first.
     */
    private val pictureViews = mutableListOf<View>()
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_exchange->{
                var context =this
                MobclickAgent.onEvent(context,"btn-lijiduihuan-click")
                // The affordability check is repeated at click time against the current data. For
                // example, credit 500 with goods_points 300 opens the dialog, while goods_points
                // 600 does nothing.
                if (data?.credit!! >= data?.goods_points!!.toInt()) {
                    var builder = CustomAlertDialog.Companion.Builder(context)
                    builder.setMessage("确定兑换吗?")
                    var activity=this
                    builder.setPositiveButton(
                        "确定"
                    ) { _, _ ->
                        Net.getInstance().apiService.exchangeGoods(
                            App.token!!,
                            id,
                            6
                        ).compose(RxUtil.applySchedulers())
                            .subscribe(object : UCPBNESubscriber<BR<Any?>?>(activity) {
                                override fun onSuccess(response: BR<Any?>?) {
                                    // Opens the order list with success=true, which makes it show
                                    // the exchange toast.
                                    startActivity(Intent(activity,PointsOrderListActivity::class.java).putExtra("success",true))
                                }
                            })
                    }
                    builder.setNegativeButton("取消", null)
                    builder.create().show()
                }
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so status and credit refresh when the user comes back to this
        // screen.
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points_products_detail)
        if (intent!=null) {
            if(intent?.hasExtra("title")!!){
                title=intent?.getStringExtra("title")
            }
            if(intent?.hasExtra("order_id")!!){
                order_id=intent?.getStringExtra("order_id")
            }
            if(intent?.hasExtra("id")!!){
                id=intent?.getStringExtra("id")
            }
        }
        setToolbar(findViewById(R.id.toolbar))
        // Computed after the extras are read. A missing or empty order_id means product mode,
        // where id is used for the fetch.
        is_order=!TextUtils.isEmpty(order_id)
    }
    private fun initData(){
        if(is_order!!){
            Net.getInstance().apiService.getPointsApplyOrderDetail(App.token!!, order_id!!).compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<PointsOrder?>?>(this) {
                    override fun onSuccess(response: BR<PointsOrder?>?) {
                        onGetDataSuccess(response?.data)
                    }
                })
        }else{
            Net.getInstance().apiService.getPointsApplyProductDetail(App.token!!, id!!).compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<PointsOrder?>?>(this) {
                    override fun onSuccess(response: BR<PointsOrder?>?) {
                        onGetDataSuccess(response?.data)
                    }
                })
        }

    }
    fun onGetDataSuccess(data: PointsOrder?){
        this@PointsProductsDetailActivity.data=data
        // Must follow the assignment above, because initButtonStatus reads the field rather than
        // the parameter.
        initButtonStatus()
        Glide.with(this).load(data?.goods_img).into(findViewById<ImageView>(R.id.iv))
        findViewById<TextView>(R.id.tv_name).text=data?.goods_name
        findViewById<TextView>(R.id.tv_credit).text="${data?.goods_points}"
        // An empty introduction hides its view instead of showing blank text.
        if(!TextUtils.isEmpty(data?.goods_message)){
            findViewById<TextView>(R.id.tv_prd_introduce).text=data?.goods_message
        }else{
            findViewById<TextView>(R.id.tv_prd_introduce).visibility=View.GONE
        }
        if(!TextUtils.isEmpty(data?.goods_description)){
            // The description is rendered as HTML, not plain text.
            findViewById<TextView>(R.id.tv_prd_description).text=Html.fromHtml(data?.goods_description)
        }else{
            findViewById<TextView>(R.id.tv_prd_description).visibility=View.GONE
        }
        // Removes the pictures from the last load; without this, each onResume reload would append
        // a duplicate set.
        for (v in pictureViews) findViewById<LinearLayout>(R.id.ll_content).removeView(v)
        pictureViews.clear()
        var imgs=data?.goods_picture
        if(imgs!=null&&imgs.size>0){
            for (i in imgs!!){
                var image = ResizableImageView(mContext)
                image.layoutParams= LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)

                // Each picture is cached on disk and decoded as ARGB_8888 at its original size
                // rather than scaled to the view.
                Glide.with(this).load(i)
                    .apply(
                        RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                    .into(image)
                findViewById<LinearLayout>(R.id.ll_content).addView(image)
                pictureViews.add(image)
            }
        }
    }
    private fun initButtonStatus(){
        // In order mode, the button only displays the goods_status text and always gets the
        // unavailable color. No click listener is attached on this path.
        if(is_order!!){
            //goods_status 0 未使用 1已使用 2 已过期
            if(data?.goods_status==0){
               if(!TextUtils.isEmpty(data?.goods_expire_time)){
                   // The expiry time from the response is inserted directly into the message text.
                   findViewById<TextView>(R.id.tv_exchange).text="请在"+data?.goods_expire_time + "前使用，过期将自动作废"
               } else{
                   findViewById<TextView>(R.id.tv_exchange).text="未使用"
               }
            } else if(data?.goods_status==1){
                findViewById<TextView>(R.id.tv_exchange).text="已使用"
            } else if(data?.goods_status==2){
                findViewById<TextView>(R.id.tv_exchange).text="已过期"
            }
            // This color applies for every status, including values outside 0–2; for those values
            // the text is left as it was.
            findViewById<TextView>(R.id.tv_exchange).setBackgroundColor(resources.getColor(R.color.product_unable))
        }else{
            // Product mode enables exchange when the price is at most the credit. For example, 300
            // points against 300 credit enables it.
            if(data?.goods_points?.toInt()!!<=data?.credit!!){
                findViewById<TextView>(R.id.tv_exchange).text="立即兑换"
                findViewById<TextView>(R.id.tv_exchange).setBackgroundColor(resources.getColor(R.color.product_active))
                // This is the only place the click listener is attached. The insufficient-credit
                // branch sets none.
                findViewById<TextView>(R.id.tv_exchange)?.setOnClickListener(this)
            }else{
                findViewById<TextView>(R.id.tv_exchange).text="积分不足"
                findViewById<TextView>(R.id.tv_exchange).setBackgroundColor(resources.getColor(R.color.product_unable))
            }
        }

    }
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        // An intent-supplied title wins; otherwise the default title is used.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        } else {
            setTitle("商品详情")
        }
    }
    override fun onStop() {
        super.onStop()
        // Pauses Glide's image loading for this activity once it is no longer visible.
        Glide.with(this).pauseRequests()
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
