/*
 * Shows the signed-in user's profile page as a RecyclerView of eight menu rows under a header view
 * that holds the avatar, name, score, rank and collection count. onCreateView creates the
 * presenter, fills the menu list, inflates the header and wires the click handlers. Each onResume
 * calls initData, which asks the presenter for the user's info when a token is present.
 * onGetMineInfoSuccess then writes the returned UserInfo into the header, the message badge and
 * the first two menu rows. EventBus events of type mine schedule another load through the handler,
 * and other event types cancel any pending one.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norrinix.R
import com.norrinix.account.UserInfoActivity
import com.norrinix.module.BusinessWebActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.MineMenuAdapter
import com.norrinix.ykt.mvp.constract.MineConstract
import com.norrinix.ykt.mvp.presenter.MinePresenter
import com.norrinix.ykt.mvp.view.mine.CollectionListActivity
import com.norrinix.ykt.mvp.view.mine.FeedbackActivity
import com.norrinix.ykt.mvp.view.mine.HelpCenterActivity
import com.norrinix.ykt.mvp.view.mine.LearnHistroyListActivity
import com.norrinix.ykt.mvp.view.mine.MessageCenterActivity
import com.norrinix.ykt.mvp.view.mine.MyCertificatesActivity
import com.norrinix.ykt.mvp.view.mine.MyGiftActivity
import com.norrinix.ykt.mvp.view.mine.MyOrdersListActivity
import com.norrinix.ykt.mvp.view.mine.MyScoreActivity
import com.norrinix.ykt.mvp.view.mine.SettingActivity
import com.norrinix.ykt.mvp.view.pointsmall.PointsMallActivity
import com.norrinix.ykt.mvp.view.pointsmall.PointsRankActivity
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import edu.melvora.swant.baselib.common.base.BaseMVPFragment
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.util.LogUtils
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the MVP view for MinePresenter and as the single click listener for the top-bar and
 * header views.
 */
class MineFragment : BaseMVPFragment<MinePresenter>(), MineConstract.View,
  View.OnClickListener {
  lateinit var adapter:MineMenuAdapter
  lateinit var v: View
  lateinit var head: View
  /**
   * Backing list handed to the adapter. Rows are replaced inside this same list, so a notify call
   * on the adapter is enough to show the new values.
   */
  var menus:ArrayList<Menu>?=ArrayList<Menu>()
  /**
   * Last UserInfo from the presenter, null until the first successful load. The click handlers
   * check it before reading counts or attaching extras.
   */
  var data:UserInfo?=null
  /**
   * Row model for the menu. getItemType returns type, which stays 0 for the primary constructor
   * and becomes 1 for either secondary constructor. Every row built here uses the primary
   * constructor.
   */
  class Menu(internal var title :String,internal var summary: String?,internal var hasNews:Boolean?):MultiItemEntity{
    var tag:Int=0
    var resId:Int=0
    var type:Int=0

    override fun getItemType(): Int {
return  type
    }

    constructor(title:String,resId:Int):this(title,null,null){
    this.resId=resId
      type=1
    }
    constructor(tag: Int,title:String,resId:Int):this(title,null,null){
      this.tag=tag
      this.resId=resId
      type=1
    }
  }
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The presenter is set first because initData skips the request while presenter is null.
    setPresenter(MinePresenter(this))
    v = inflater.inflate(R.layout.fragment_mine, container, false)
    v.findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
    v.findViewById<ImageView>(R.id.iv_notices).setOnClickListener(this)
    v.findViewById<Button>(R.id.iv_zx).setOnClickListener(this)
    initMenus()
    // Inflated without a parent because the adapter attaches it as a header view.
    head=inflater.inflate(R.layout.mine_head,null)
    head.findViewById<ImageView>(R.id.iv_icon).setOnClickListener(this)
    head.findViewById<LinearLayout>(R.id.ll_score).setOnClickListener(this)
    head.findViewById<LinearLayout>(R.id.ll_collection).setOnClickListener(this)
    head.findViewById<LinearLayout>(R.id.ll_points_rank).setOnClickListener(this)
    head.findViewById<LinearLayout>(R.id.ll_member_benefits).setOnClickListener(this)
    // onCreateView can run again on the same instance, while unregistering happens only in
    // onDestroy, so the check avoids a second registration.
    if(!EventBus.getDefault().isRegistered(this))
    EventBus.getDefault().register(this)
    // The adapter shares the menus list rather than copying it.
    adapter=MineMenuAdapter(menus!!)
    v.findViewById<RecyclerView>(R.id.recycler).layoutManager=LinearLayoutManager(activity)
    adapter.addHeaderView(head)
  // The position branches follow the order in which initMenus adds rows: 0 coupons, 1
  // certificates, 2 history, 3 points mall, 4 orders, 5 share, 6 feedback, 7 help.
  adapter.setOnItemClickListener { adapter, view, i ->
    when(i){
      0->{
        startActivity(Intent(activity,MyGiftActivity::class.java))
      }
      1->{
        // Certificates open only when ihma_count parses to a value above zero, for example "2".
        // Before any data arrives, or when the value is "0", a toast is shown instead.
        if(data!=null&&Integer.parseInt(data?.ihma_count!!)>0)
          startActivity(Intent(activity,MyCertificatesActivity::class.java))
        else
          showToast("暂无证书")
      }
      2->{
        startActivity(Intent(activity,LearnHistroyListActivity::class.java))
      }
      3->{
        startActivity(Intent(activity,PointsMallActivity::class.java))
      }
      4->{
        startActivity(Intent(activity,MyOrdersListActivity::class.java))
      }
      5->{
        // Builds a web link card and opens the share panel limited to two targets. umShareListener
        // receives the result.
        val web = UMWeb(Const.URL.DOWNLOAD_URL)
        web.setTitle("猜猜我最近在学什么? ") //标题
        web.setThumb(UMImage(context, R.mipmap.ic_launcher))  //缩略图
        web.setDescription("拥有先之云课堂，享受指尖上的学习") //描述
        ShareAction(activity)
          .withMedia(web)
          .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
          .setCallback(umShareListener)
          .open()
      }
      6->{
        startActivity(Intent(activity,FeedbackActivity::class.java))
      }
      7->{
        startActivity(Intent(activity,HelpCenterActivity::class.java)
          .putExtra("title","帮助中心")
          .putExtra("url", Const.URL.HELP_CENTER_URL))
      }
    }
  }
    v.findViewById<RecyclerView>(R.id.recycler).adapter=adapter
    return v
  }
  fun initData(){
    // The !! throws if App.token is null. An empty token skips the request, leaving the header as
    // it is.
    if(App.token!!.isNotEmpty()&&presenter!=null)
      presenter?.getMineInfo(App.token!!)
  }

  fun initMenus(){
    // The size check stops the rows from being added a second time when the view is recreated and
    // the list is already filled.
    if(menus?.size==0) {
      menus?.add(Menu("礼券","",false))
      menus?.add(Menu("我的证书","",true))
      menus?.add(Menu("历史学习","",false))
      menus?.add(Menu("积分商城","",false))
      menus?.add(Menu("我的订单","",false))
      menus?.add(Menu("推荐给好友","",false))
      menus?.add(Menu("意见反馈","",false))
      menus?.add(Menu("帮助中心","",false))
    }
  }
  override fun onClick(v: View?) {
    when(v?.id){
      R.id.ll_score->{
        startActivity(Intent(activity,MyScoreActivity::class.java))
      }
      R.id.ll_points_rank->{
        startActivity(Intent(activity,PointsRankActivity::class.java))
      }
      R.id.ll_collection->{
        startActivity(Intent(activity,CollectionListActivity::class.java))
      }
      R.id.iv_icon->{
        // The user-info screen gets the loaded profile as a Serializable extra only when data is
        // present.
        var i=Intent(activity,UserInfoActivity::class.java)
        if(data!=null)
        i.putExtra("info",data as Serializable?)
        startActivity(i)
      }
      R.id.iv_notices->{
        var i=Intent(activity,MessageCenterActivity::class.java)
        if(data!=null&&data!!.message_num!=null)
        i.putExtra("num",data!!.message_num!!)
        startActivity(i)
      }
      R.id.iv_setting->{
        startActivity(Intent(activity,SettingActivity::class.java))
      }
      R.id.ll_member_benefits->{
        // The URL carries the companion's isMember from the last load. For example, with isMember
        // 1 it ends in "/1034.html?isMember=1&version=3.0".
        startActivity(Intent(activity,BusinessWebActivity::class.java)
          .putExtra("title", "会员权益")
          .putExtra("style", 1)
          .putExtra("url", Const.URL.h5 + "/1034.html?isMember=" + isMember + "&version=3.0"))
      }
      R.id.iv_zx->{
          startActivity(Intent(activity,BaseWebViewActivity::class.java)
            .putExtra("url",Const.URL.BUSINESS_BRIAGE)
            .putExtra("finishWhenBack",true))
      }
    }
  }

  override fun onStart() {
    super.onStart()
    LogUtils.e("fangfa==========onStart")
  }
  override fun onStop() {
    super.onStop()
    // Image loads are paused while the fragment is stopped and resumed in onResume.
    Glide.with(this).pauseRequests()
  }
  override fun onResume() {
    super.onResume()
    Glide.with(this).resumeRequests()
    // Reloads the profile on every resume, so counts changed on other screens show when the user
    // returns.
    initData()
    LogUtils.e("fangfa==========onResume")
  }
  override fun onGetMineInfoSuccess(data: UserInfo?) {
    LogUtils.e("TT========"+data?.name)
    this.data=data
    // Stores the certificate id in the companion so it outlives this instance.
    cert_id=data!!.cert_id
    head.findViewById<TextView>(R.id.tv_name).text=data?.name
    head.findViewById<TextView>(R.id.tv_sign).text=data?.signature
    head.findViewById<TextView>(R.id.tv_pionts_rank).text=data?.credit_rank
      isMember=data!!.is_member
      // The join prompt is hidden only when is_member equals 1. Any other value shows it.
      if(1==isMember){
        head.findViewById<TextView>(R.id.tv_goin).visibility=View.GONE
      }else{
        head.findViewById<TextView>(R.id.tv_goin).visibility=View.VISIBLE
      }
      head.findViewById<TextView>(R.id.tv_collection).text=data?.favorite_num.toString()
    head.findViewById<TextView>(R.id.tv_score).text=data?.sumCredit.toString()
    if(data.ihma_count=="0"){
      menus!![0].hasNews=false
      menus!![0].summary=""
    }else{
      menus!![0].hasNews=true
      menus!![0].summary=data.ihma_count
    }
    // The badge appears only for a positive message count, for example 5 shows "5", and 0 hides
    // it.
    if(data!!.message_num>0) {
      v.findViewById<TextView>(R.id.tv_message_num).visibility = View.VISIBLE
      v.findViewById<TextView>(R.id.tv_message_num).setText(data!!.message_num.toString())
    }else
      v.findViewById<TextView>(R.id.tv_message_num).visibility = View.GONE

    // The avatar is loaded only for a non-empty URL. It is circle-cropped, and the default
    // portrait shows while it loads.
    if(!data.userpic?.isEmpty()!!){
      Glide.with(requireContext())
        .load(
          data.userpic
        )
        .apply(RequestOptions().placeholder(R.drawable.default_portrait).circleCrop())
        .into(head.findViewById<ImageView>(R.id.iv_icon))
    }


    // The first two rows are replaced with new Menu objects. For example, a coupon_num of 3 gives
    // the summary "3" followed by the availability suffix.
    menus?.set(0,Menu("礼券",data.coupon_num.toString()+"张可用",false))
    menus?.set(1,Menu("我的证书",data.ihma_count.toString(),true))
    // The header view sits at adapter position 0, so positions 1 and 2 are the two entries above.
    adapter.notifyItemRangeChanged(1,2)
  }
  /**
   * A message with what 0 means "reload the profile". Both sending and removal in onMessageEvent
   * use this code.
   */
  val handler = @SuppressLint("HandlerLeak")
  object :Handler(){
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      if(msg.what==0){
        initData()
      }
    }
  }

  /**
   * Delivered on the main thread. Before the first load the reload happens at once; otherwise it
   * waits 2000 ms, and a later event of another type removes a reload that is still pending.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: MessageEvent){
    when(event.type){
      MessageType.mine->{
        if(data==null)
          handler.sendEmptyMessage(0)
        else
        handler.sendEmptyMessageDelayed(0,2000L)
      }
      else->handler.removeMessages(0)
    }

  }
  /**
   * Pairs with the registration in onCreateView.
   */
  override fun onDestroy() {
    super.onDestroy()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }
  /**
   * Every share callback is left empty, so results, cancels and errors are ignored.
   */
  private val umShareListener = object :UMShareListener{
    override fun onResult(p0: SHARE_MEDIA?) {
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
    }

    override fun onStart(p0: SHARE_MEDIA?) {
    }
  }

  /**
   * Class-level values that keep the last membership flag and certificate id. cert_id stays -1
   * until a load succeeds.
   */
  companion object {
    var isMember:Int=0
    /**
     * The explicit JVM name keeps this function from clashing with the getter generated for the
     * isMember property.
     */
    @JvmName("isMember_2") fun isMember() = isMember
    var cert_id:Int=-1
  }
}
