/*
 * Handles the push SDK's callbacks: custom messages and the registration ID are rebroadcast inside
 * the app's own package, and most other callbacks only log. A tapped notification's extras JSON is
 * parsed with Gson into ExtraBean, and its extras.type picks the screen to open. App.hasLogin is
 * read on every tap. When it is true, the matching activity is started directly. Otherwise
 * SplashActivity is started as a fresh task with a "data" bundle holding the type and the ids that
 * branch needs, so routing can resume after startup. No state is kept between callbacks.
 */
package com.norrinix.ykt.Jpush

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.google.gson.Gson
import com.norrinix.common.SplashActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.learn.AnswerActivity
import com.norrinix.ykt.mvp.view.learn.ExamListActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.mvp.view.mine.MyGiftActivity
import com.norrinix.ykt.mvp.view.mine.MyScoreActivity
import com.norrinix.ykt.mvp.view.pointsmall.PointsMallActivity

import edu.melvora.swant.util.LogUtils

/**
 * Receiver registered with the push SDK; every override runs on the SDK's callback and gets a
 * plain Context, not an Activity.
 */
class PushMessageReceiver : JPushMessageReceiver() {

    companion object {
        /**
         * Log tag shared by every Log call in this receiver; the LogUtils call in
         * onNotifyMessageOpened does not use it.
         */
        private const val TAG = "PushMessageReceiver"
    }

    /**
     * 用户自定义消息
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.e(TAG, "[onMessage] $customMessage")

        // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
        val msgIntent = Intent()
        // onRegister uses the same action string, so one listener receives both kinds; the extra
        // key tells them apart ("msg" here, "rid" there).
        msgIntent.action = "com.jiguang.demo.message"
        msgIntent.putExtra("msg", customMessage.message)
        // Setting the package limits delivery to receivers inside this app, so the message text is
        // not broadcast to other apps.
        msgIntent.setPackage(context.packageName)
        context.sendBroadcast(msgIntent)
    }

    /**
     * 用户通知栏消息点击事件
     */
    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] $message")
        Log.e(TAG, "notificationTitle[onNotifyMessageOpened] ${message.notificationExtras}")

        // notificationExtras is the JSON string attached to the notification; its shape must match
        // ExtraBean, with extras.type and an optional extras.info object.
        var jsonObject=message.notificationExtras

        // An empty extras string skips parsing and goes to the final else branch, which opens the
        // splash screen with an empty bundle.
        if (jsonObject.isNotEmpty()) {
            // Gson throws on malformed JSON, and nothing here catches it, so a bad payload ends
            // the callback before any screen opens.
            val model = Gson().fromJson(jsonObject, ExtraBean::class.java)
            var extras = model.extras
            val type=model.extras?.type
            LogUtils.e("TAGonNotifyMessageOpened========="+jsonObject+"=="+type)
            // type 决定点击通知后跳转的页面；未登录时交给启动页并附带跳转参数
            when (type!!.toInt()) {
                // Types 1 and 2 open AnswerActivity with the "id" extra only for a logged-in user;
                // a logged-out user's tap opens nothing, because there is no else branch.
                1 -> {
                    if (App.hasLogin!!) {
                        // FLAG_ACTIVITY_NEW_TASK is required because the context is not an
                        // Activity; Android rejects startActivity from such a context without it.
                        // extras?.info?.id may be null, and then the "id" extra is null.
                        context.startActivity(Intent(context, AnswerActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", extras?.info?.id))//跳转到对应的界面
                    }
                }
                2 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, AnswerActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", extras?.info?.id))//跳转到对应的界面
                    }
                }

                // Type 3 is inverted: a logged-in user's tap does nothing, and a logged-out user
                // gets the splash screen with only the type in the bundle.
                3 -> {
                    if (!App.hasLogin!!) {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                // Types 4, 5, 10, 12, 14, 15 and 19 share this pattern: certificate detail with
                // cert_id when logged in, or the splash screen with type and cert_id when logged
                // out.
                4 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        // cert_id!! means a logged-out tap on a payload without info.cert_id
                        // throws before the splash screen starts, while the logged-in branch
                        // passes a null cert_id through.
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        // NEW_TASK together with CLEAR_TASK removes the existing task, so the
                        // splash screen becomes its only activity; "wait" is passed as false and
                        // the routing data rides in "data".
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                5 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                // Types 6, 8 and 9 open ExamListActivity with only cert_id when logged in, but the
                // logged-out bundle carries four keys: type, cert_id, is_mock and id.
                6 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, ExamListActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        // Every one of the four bundle values is force-unwrapped, so all of
                        // info.cert_id, info.is_mock and info.id must be present for a logged-out
                        // tap to reach the splash screen.
                        bundle.putInt("is_mock", extras?.info?.is_mock!!)
                        bundle.putInt("id", extras?.info?.id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }

                }
                // Type 7 opens certificate detail when logged in, but its logged-out bundle
                // matches the four-key exam bundle of types 6, 8 and 9 rather than the two-key
                // certificate bundle.
                7 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        bundle.putInt("is_mock", extras?.info?.is_mock!!)
                        bundle.putInt("id", extras?.info?.id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                8 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, ExamListActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        bundle.putInt("is_mock", extras?.info?.is_mock!!)
                        bundle.putInt("id", extras?.info?.id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                9 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, ExamListActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        bundle.putInt("is_mock", extras?.info?.is_mock!!)
                        bundle.putInt("id", extras?.info?.id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                10 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                // Types 11 and 13 open MyScoreActivity with no extras; the logged-out bundle
                // carries only the type, so info is not read at all.
                11 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, MyScoreActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                12 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                13 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, MyScoreActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                14 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                15 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                // Types 16 and 17 open MainActivityV2; 16 passes no index, while 17 passes index
                // 1.
                16 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, MainActivityV2::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))//跳转到对应的界面
                    } else {
                        // Unlike the other logged-out branches, types 16 and 17 start the splash
                        // screen with no "data" extra at all, so no type reaches it.
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false))//跳转到对应的界面
                    }
                }
                17 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, MainActivityV2::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("index",1))//跳转到对应的界面
                    } else {
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false))//跳转到对应的界面
                    }
                }
                18 -> {
                    if (App.hasLogin!!) {
                        // Type 18 opens PointsMallActivity with index 1 when logged in; the
                        // logged-out bundle holds only the type.
                        context.startActivity(Intent(context,  PointsMallActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("index",1))
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                19 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", extras?.info?.cert_id))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        bundle.putInt("cert_id", extras?.info?.cert_id!!)
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                20 -> {
                    if (App.hasLogin!!) {
                        // Types 20 and 21 open MyGiftActivity with no extras.
                        context.startActivity(Intent(context, MyGiftActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
                21 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, MyGiftActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }

                else -> {
                    // Any type not listed above, such as 0, 22 or a negative number, falls here
                    // and behaves exactly like types 20 and 21. When logged out, the unmatched
                    // type value is still copied into the bundle.
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(context, MyGiftActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))//跳转到对应的界面
                    } else {
                        var bundle:Bundle = Bundle()
                        bundle.putInt("type", extras?.type!!.toInt())
                        context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
                    }
                }
            }
        } else {
            // Reached only when the extras string is empty; the "data" bundle is present but holds
            // no keys, so the splash screen receives no type to route by.
            var bundle:Bundle = Bundle()
            context.startActivity(Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("wait",false).putExtra("data", bundle))//跳转到对应的界面
        }


    }

    /**
     * 通知栏多个功能按钮点击事件
     */
    override fun onMultiActionClicked(context: Context, intent: Intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
        // extras!! throws when the click intent carries no extras bundle. The action key is read
        // as a String and may still be null, which is handled below.
        val nActionExtra = intent.extras!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
            // A missing action extra ends the callback after a debug log; nothing is started.
            return
        }
        // Each button value only writes a log line; no button opens a screen or changes state, and
        // unknown values go to the else log.
        when (nActionExtra) {
            "my_extra1" -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一")
            "my_extra2" -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二")
            "my_extra3" -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三")
            else -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
        }
    }

    /**
     * 用户通知将要展示后回调
     */
    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        // Arrival of a notification is only logged; navigation happens solely when the user taps
        // it, in onNotifyMessageOpened.
        Log.e(TAG, "[onNotifyMessageArrived] $message")
    }

    /**
     * 用户通知已经被清除回调
     */
    override fun onNotifyMessageDismiss(context: Context, message: NotificationMessage) {
        // Dismissal is only logged, so clearing a notification opens nothing.
        Log.e(TAG, "[onNotifyMessageDismiss] $message")
    }

    override fun onRegister(context: Context, registrationId: String) {
        // The registration ID identifies this device to the push service and is logged before it
        // is forwarded.
        Log.e(TAG, "[onRegister] $registrationId")
        // Uses the same action string as onMessage, with the ID under "rid" instead of "msg", and
        // again limited to this app's package.
        val intent = Intent("com.jiguang.demo.message")
        intent.putExtra("rid", registrationId)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    override fun onConnected(context: Context, isConnected: Boolean) {
        // Connection state changes are only logged; nothing here retries or reacts to a false
        // value.
        Log.e(TAG, "[onConnected] $isConnected")
    }

    override fun onCommandResult(context: Context, cmdMessage: CmdMessage) {
        // Command results from the SDK are only logged.
        Log.e(TAG, "[onCommandResult] $cmdMessage")
    }

    override fun onNotificationSettingsCheck(context: Context, isOn: Boolean, source: Int) {
        // The base implementation runs first, then the notification-permission state and its
        // source code are logged.
        super.onNotificationSettingsCheck(context, isOn, source)
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

}
