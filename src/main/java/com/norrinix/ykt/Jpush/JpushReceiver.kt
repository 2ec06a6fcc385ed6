/*
 * Handles push broadcasts from the JPush SDK. It does real work only when a notification is
 * opened: the JSON extra is parsed into an ExtraEntry, and its numeric type, together with
 * App.hasLogin, picks the screen to start. A logged-in user goes straight to the target activity
 * in a new task. Otherwise SplashActivity is restarted on a cleared task, with "wait" set to false
 * and usually a "data" bundle carrying the type and any ids the target needs. The private helpers
 * check whether the app process is in the foreground and format a bundle's contents as text.
 */
package com.norrinix.ykt.Jpush

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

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
import com.norrinix.ykt.net.stract.ExtraEntry

import edu.melvora.swant.util.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 *   @function 极光推送广播接收器
 */
class JpushReceiver : BroadcastReceiver() {
    /**
     * Dispatches on the intent action string; the branches are plain string comparisons, so an
     * action matching none of them falls through silently.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
            bundle?.getString("cn.jpush.android.REGISTRATION_ID")
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
            if (bundle != null) {
                bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            // A missing bundle gives a null extra, and Gson returns null for a null or empty JSON
            // string, so the elvis return ends handling before any activity is started.
            val extra = bundle?.getString("cn.jpush.android.EXTRA")
            val entry = Gson().fromJson<ExtraEntry>(extra, ExtraEntry::class.java) ?: return
            // This is a shared bundle that only the logged-out branches fill and attach as "data";
            // the logged-in branches pass ids directly as intent extras instead.
            val extras = Bundle()
            // A null type makes the when subject null, and null matches no numeric case, so it
            // falls to the else branch.
            LogUtils.e("asTAG===========" + entry.type?.toInt())
            //点击跳转操作
            when (entry.type?.toInt()) {
                // In types 1 and 2, a logged-in user gets AnswerActivity with the info id, and a
                // logged-out user gets nothing started; App.hasLogin must be non-null here or the
                // !! throws.
                1 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, AnswerActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", entry.info?.id))
                    }
                }
                2 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, AnswerActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", entry.info?.id))
                    }
                }
                // Type 3 is the reverse case: nothing happens when logged in, and when logged out
                // SplashActivity starts with only the type in its data bundle.
                3 -> {
                    if (!App.hasLogin!!) {
                        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                        // FLAG_ACTIVITY_NEW_TASK, so the pair clears the app's existing task
                        // before SplashActivity launches.
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)
                    }
                }

                // Types 6, 8 and 9 open the exam list for info.cert_id; the logged-out path needs
                // cert_id, is_mock and id all present in info, since each is forced with !!.
                6, 8, 9 -> {
                    //进入考试列表
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, ExamListActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", entry.info?.cert_id)
                        )

                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        // Example: type 8 with info cert_id 12, is_mock 0 and id 5 yields a data
                        // bundle of type=8, cert_id=12, is_mock=0 and id=5 for SplashActivity.
                        extras.putInt("cert_id", entry.info?.cert_id!!)
                        extras.putInt("is_mock", entry.info?.is_mock!!)
                        extras.putInt("id", entry.info?.id!!)
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)
                    }
                }

                // Types 4, 5, 10, 14 and 15 open the certificate detail for info.cert_id; logged
                // out, only type and cert_id go into the data bundle.
                4, 5, 10, 14, 15 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", entry.info?.cert_id)
                        )

                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        extras.putInt("cert_id", entry.info?.cert_id!!)
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)

                    }
                }
                // When logged in, type 7 opens the same screen as the 4/5/10 group, but when
                // logged out it passes is_mock and id too, like the exam-list group.
                7 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", entry.info?.cert_id)
                        )

                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        extras.putInt("cert_id", entry.info?.cert_id!!)
                        extras.putInt("is_mock", entry.info?.is_mock!!)
                        extras.putInt("id", entry.info?.id!!)
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)
                    }
                }
                // Type 18 opens the points mall with index 1; the logged-out data bundle holds
                // only the type.
                18 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, PointsMallActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("index", 1))
                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)

                    }
                }

                // Type 16 opens the main screen with no extras; when logged out, SplashActivity
                // gets no data bundle at all, so no type reaches it.
                16 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(
                            context, MainActivityV2::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("wait", false)
                        context.startActivity(intent)
                    }
                }
                // Type 17 differs from 16 only by passing index 1 to the main screen; its
                // logged-out path is the same bare splash restart.
                17 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(Intent(
                            context, MainActivityV2::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("index", 1)
                        )
                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("wait", false)
                        context.startActivity(intent)
                    }
                }

                // Types 12 and 19 behave exactly like the 4/5/10/14/15 group in both login states.
                12, 19 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, CertificateDetialActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("cert_id", entry.info?.cert_id)
                        )

                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        extras.putInt("cert_id", entry.info?.cert_id!!)
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)

                    }
                }
                // Types 11 and 13 open the score screen; logged out, the data bundle carries just
                // the type.
                11, 13 -> {
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, MyScoreActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)
                    }
                }
                // 20、21 及其余类型
                else -> {
                    // This branch opens the gift list when logged in; besides the types not listed
                    // above, a null type also lands here.
                    if (App.hasLogin!!) {
                        context.startActivity(
                            Intent(context, MyGiftActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } else {
                        val intent = Intent(context, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        extras.putInt("type", (entry.type!!.toInt()))
                        intent.putExtra("wait", false)
                        intent.putExtra("data", extras)
                        context.startActivity(intent)

                    }
                }
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {

        } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
            intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
        }
    }

    // 判断app进程是否在前台
    private fun isForeground(context: Context?): Boolean {
        // A null context skips the process scan and reports false.
        if (context != null) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcessInfoList = am.runningAppProcesses

            for (appProcess in runningAppProcessInfoList) {
                // A process counts only if its name equals the package name and its importance is
                // exactly IMPORTANCE_FOREGROUND; the app's processes with other names are not
                // matched.
                if (appProcess.processName == context.packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val TAG = "JIGUANGPUSH"

        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle): String {
            // Each bundle entry becomes one line starting with a newline, so the result begins
            // with a line break unless the bundle is empty.
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                // Notification id and connection change are read with typed getters; any other key
                // goes through getString, which yields null for a non-string value and prints
                // "null".
                when (key) {
                    "cn.jpush.android.NOTIFICATION_ID" -> sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                    "cn.jpush.android.CONNECTION_CHANGE" -> sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                    "cn.jpush.android.EXTRA" -> {
                        // A missing or empty EXTRA adds no line for that key.
                        if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                            continue
                        }

                        // Malformed JSON makes the JSONObject constructor throw before the loop,
                        // and the catch drops it, so that key adds no lines.
                        try {
                            val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                            val it = json.keys()

                            while (it.hasNext()) {
                                val myKey = it.next().toString()
                                // Each top-level JSON key gets its own line labelled with the
                                // bundle key; for example {"type":"3"} gives
                                // "key:cn.jpush.android.EXTRA, value: [type - 3]".
                                sb.append("\nkey:" + key + ", value: [" +
                                        myKey + " - " + json.optString(myKey) + "]")
                            }
                        } catch (e: JSONException) {
                        }

                    }
                    else -> sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
                }
            }
            // An empty bundle returns an empty string.
            return sb.toString()
        }
    }
}
