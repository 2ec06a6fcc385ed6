/*
 * Runs the host's live room screen. onCreate reads the live id and ticket, builds the chat list
 * and an RmtpDataInfo, and asks it for the user info and the slide list, whose answers come back
 * through the IRmtpView callbacks. The repeating online-count task starts only when
 * getUserInfoSuccess stores a channel id, and each count reply updates the label. Chat lines from
 * SendMessageDialog reach toSendText, which adds them to the list and to the stream. onDestroy
 * stops the timer, the stream and the loader, then closes the live.
 */
package com.melvilor.boge.kyrmtp

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.melvilor.boge.kyrmtp.data.IRmtpView
import com.melvilor.boge.kyrmtp.data.KYRmtpMessageBean
import com.melvilor.boge.kyrmtp.data.KYRmtpUserInfo
import com.melvilor.boge.kyrmtp.data.RmtpDataInfo
import com.melvilor.boge.kyrmtp.data.SendMessageDialog
import com.norrinix.R

/**
 * The host's live room: the published stream, the courseware slides, the online count and the
 * chat. Opened with the live id ("USERID") and the user's ticket ("TICKET"); leaving closes the live.
 */
class KRmtpActivity : AppCompatActivity(), IRmtpView, SendMessageDialog.EditBackListener {
    /**
     * Built in onCreate with the ticket and live id; the callbacks below are its answers.
     */
    private lateinit var info: RmtpDataInfo
    private lateinit var chat: ChatAdapter
    private var liveId = ""
    private var ticket = ""
    private var userName = ""
    /**
     * Stays null until the user info arrives; while it is null, the online task keeps rescheduling
     * itself without asking for a count.
     */
    private var channelId: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private val onlineTask = object : Runnable {
        override fun run() {
            channelId?.let { info.getOnlineNum(it) }
            // Reschedules itself every 10 s (10 * 1000 ms) until onDestroy removes it.
            handler.postDelayed(this, 10 * 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_krmtp)
        liveId = intent.getStringExtra("USERID") ?: ""
        ticket = intent.getStringExtra("TICKET") ?: ""
        chat = ChatAdapter(this, ArrayList())
        findViewById<ListView>(R.id.lv_chat).adapter = chat
        findViewById<View>(R.id.tv_send).setOnClickListener { SendMessageDialog(this, this).showDialog() }
        findViewById<View>(R.id.tv_close).setOnClickListener { finish() }
        info = RmtpDataInfo(this, this, ticket, liveId)
        info.getUserInfo()
        info.getPPTList()
    }

    override fun getUserInfoSuccess(userInfo: KYRmtpUserInfo) {
        // Nick name first, then user name, else empty; it becomes the sender of the chat lines
        // typed here.
        userName = userInfo.nick_name ?: userInfo.user_name ?: ""
        findViewById<TextView>(R.id.tv_title).text = userInfo.course_name
        findViewById<TextView>(R.id.tv_anchor).text = userInfo.live_user_name
        getOnlineNumSuccess(userInfo.online_num)
        findViewById<PlayerView>(R.id.player_view).setUrl(userInfo.upstream_address)
        if (!userInfo.introduction.isNullOrEmpty()) chat.addItem(KYRmtpMessageBean(0, "系统消息", userInfo.introduction))
        channelId = userInfo.channel_id
        // Removing before posting keeps a repeated user-info answer from starting a second timer
        // loop.
        handler.removeCallbacks(onlineTask)
        handler.post(onlineTask)
    }

    override fun getUserInfoFail(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun getOnlineNumSuccess(num: String?) {
        // A null count shows as 0, giving "0人在线".
        findViewById<TextView>(R.id.tv_online).text = "${num ?: 0}人在线"
    }

    override fun getPPtListSuccess(pptlist: ArrayList<String>?) {
        findViewById<KeJianView>(R.id.kejian).setImageList(pptlist)
    }

    override fun getPPtListFail(message: String?) {
        findViewById<KeJianView>(R.id.kejian).visibility = View.GONE
    }

    /** The chat is shown here and on the stream; there is no chat server to relay it. */
    override fun toSendText(t: String?) {
        if (t.isNullOrBlank()) return
        chat.addItem(KYRmtpMessageBean(0, userName, t))
        findViewById<PlayerView>(R.id.player_view).addDanmaku(t)
    }

    override fun onDestroy() {
        handler.removeCallbacks(onlineTask)
        findViewById<PlayerView>(R.id.player_view).stopPlay(true)
        info.destory()
        // Sent by its own request, which destory() cannot cancel
        RmtpDataInfo(null, this, ticket, liveId).setCloseRoomLive(ticket, liveId)
        super.onDestroy()
    }
}
