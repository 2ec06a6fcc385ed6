package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.MessageClassificationAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.MessageClassification

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.baselib.util.PermissionUtil
import edu.melvora.swant.common.DialogFrag4Notice

import java.util.Objects

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Shows one category, system notices, seeded with the unread count passed in by the caller.
 */
class MessageCenterActivity : BaseBarActivity() {

    var adapter : MessageClassificationAdapter?=null
    var unread_num=0
    var messages :ArrayList<MessageClassification>? = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)

        setToolbar(findViewById(R.id.toolbar))
        if(intent!=null ){
            // Unread count comes from the "num" extra; it defaults to 0.
            unread_num = intent.getIntExtra("num",0)
        }

        // Accent colour only when something is unread; the click below does nothing at zero.
        if(unread_num>0){
            findViewById<TextView>(R.id.tv_read_all).setTextColor(resources.getColor(R.color.colorAccent))
        }

        findViewById<TextView>(R.id.tv_read_all).setOnClickListener {
            if(unread_num>0) {
                unRead(0, true)
            }
        }

        messages?.add(MessageClassification("系统通知","mv2/user/message/list",R.drawable.icon_system_message,unread_num))

        adapter= MessageClassificationAdapter(messages!!)
        adapter!!.setOnItemClickListener{adapter, view, position ->
            if(messages!![position].unread>0) {
                unRead(position, false)
            }

            jump(position)
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager= LinearLayoutManager(getMContext())
        findViewById<RecyclerView>(R.id.recycler).adapter=adapter


        // ask once for notification permission unless the user chose never to be asked again
        findViewById<TextView>(R.id.tv_read_all).postDelayed(  {
            if (!PermissionUtil.isNotificationEnabled(this)
                    && !App.sp!!.getBoolean(Const.SP.NEVER_REQUEST_NOTIFICATION_PUSH,false)
            ) {
                DialogFrag4Notice.newInstance("接收消息提醒", "为及时接收学习和考试提醒，请授权开启消息通知",
                        arrayListOf("取消","不再提醒","立即前往")).let {
                    it.setClick(ClickProxy(
                            { v ->
                                if (v.id == R.id.positive) {
                                    // Opening settings stores no flag, so the prompt can return on
                                    // a later visit while notifications stay off.
                                    IntentUtil.toNotificationSetting(this, packageName)
                                } else if (v.id == R.id.neuter) {
                                    // Only "不再提醒" stores the flag; "取消" just dismisses.
                                    App.sp?.edit()?.putBoolean(Const.SP.NEVER_REQUEST_NOTIFICATION_PUSH, true)?.apply()
                                }
                                it.dismiss()
                            }))
                    supportFragmentManager.beginTransaction().add(it, "notification").commitAllowingStateLoss()
                }
            }

        }, 1000)
    }


    /**
     * Both paths call readAll. With all = true, position 0 is the only category, so its count and
     * the total both drop to zero.
     */
    private fun unRead(position: Int,all:Boolean){
        Net.getInstance().apiService.readAll(App.token!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :NESubscriber<BR<Objects>>(this){
                    override fun onSuccess(t: BR<Objects>?) {
                        if(all){
                            unread_num=0
                        }else{
                            // Subtracted before the item's count is cleared below; reversing the
                            // order would subtract 0.
                            unread_num -=   messages!!.get(position).unread
                        }
                        messages!![position].unread=0
                         adapter?.notifyItemChanged(position)
                    }
                })
    }


    /**
     * Passes the tapped category's title, path and icon id to the message list.
     */
    fun jump(position :Int){
        val intent =Intent(  getMContext(), MessagesDescActivity::class.java)
                .putExtra("title",messages!![position].title)
                .putExtra("path",messages!![position].path)
                .putExtra("icon_id",messages!![position].iconId)

        startActivity(intent)
    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "消息中心"
    }


}
