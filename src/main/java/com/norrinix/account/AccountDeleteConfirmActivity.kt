/*
 * Final step of account deletion: it shows the masked phone number, requests an SMS code, runs a
 * 60-second resend countdown and then submits the typed code for verification. A java.util.Timer
 * ticks once per second on its own thread, while seconds and all views are changed only inside
 * posts to the UI thread. A successful verify returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.norrinix.account

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import java.util.Timer
import java.util.TimerTask

class AccountDeleteConfirmActivity : BaseBarActivity(), View.OnClickListener {
    /**
     * Replaced with a fresh instance when onError cancels it; onDestroy cancels whichever instance
     * is current at that time.
     */
    var resendTimer= Timer()
    var resendTask: TimerTask?=null
    /**
     * Countdown value, set to 60 after a successful send and decremented by one per tick until it
     * reaches 0.
     */
    var seconds=0
    var phone: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_delete_confirm)
        setToolbar(findViewById(R.id.toolbar))

        phone = intent.getStringExtra("phone")
        if (!TextUtils.isEmpty(phone)) {
            // Masks characters 3 to 6, e.g. 12345678901 becomes 123****8901; the phone needs at
            // least seven characters for this range.
            findViewById<TextView>(R.id.tv).text = phone!!.replaceRange(3,7, "****")
        }
        findViewById<TextView>(R.id.tv_send).setOnClickListener(this)
        findViewById<Button>(R.id.bt).setOnClickListener(this)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only at exactly six characters, so five or seven characters
                // leave it disabled.
                findViewById<Button>(R.id.bt).isEnabled=s.toString().length==6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun onDestroy() {
        // Stops any further ticks once the activity is going away.
        resendTask?.cancel()
        resendTimer.cancel()
        super.onDestroy()
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("注销账号")
    }

    override fun onClick(v: View?) {
        if (v?.id==R.id.tv_send){
            // The label shows the sending state until onSuccess starts the countdown or onError
            // restores the resend label.
            findViewById<TextView>(R.id.tv_send).text="短信发送中"
            // The token is asserted non-null, so a missing token throws before any request is
            // made.
            Net.getInstance().apiService.sendSMS(App.getToken()!!,1).compose(RxUtil.applySchedulers()).subscribe(object :NESubscriber<BR<JsonObject?>>(this){
                override fun onSuccess(t: BR<JsonObject?>?) {
                    findViewById<TextView>(R.id.tv_send).post {
                        findViewById<EditText>(R.id.et_code).setText("")
                        seconds = 60
                        findViewById<TextView>(R.id.tv_send).isEnabled  = false
                    }
                    // Cancels a previous countdown so two tasks never decrement seconds at the
                    // same time.
                    resendTask?.cancel()
                    resendTask =object :TimerTask(){
                        override fun run() {
                            // Runs on the Timer thread; views and seconds are touched only inside
                            // post, on the UI thread.
                            findViewById<TextView>(R.id.tv_send).post {
                                seconds -=1
                                findViewById<TextView>(R.id.tv_send).text="重新发送($seconds s)"
                                if (seconds == 0) {//end
                                    findViewById<TextView>(R.id.tv_send).text="重新发送"
                                    findViewById<TextView>(R.id.tv_send).isEnabled  = true
                                    // Cancels only this TimerTask from inside the posted block;
                                    // the Timer stays usable for the next send.
                                    cancel()
                                }
                            }
                        }

                    }
                    // The first tick runs at once, but its post is queued after the one that sets
                    // seconds to 60, so the first label shows 59.
                    resendTimer.schedule(resendTask,0,1000)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    resendTask?.cancel()
                    resendTimer.cancel()
                    // a cancelled Timer cannot schedule again
                    resendTimer = Timer()
                    findViewById<TextView>(R.id.tv_send).text="重新发送"
                    findViewById<TextView>(R.id.tv_send).isEnabled  = true
                }
            })
        }else if (v?.id==R.id.bt){
            // Sends the typed code; only onSuccess is overridden here.
            Net.getInstance().apiService.verify(App.getToken()!!, 1, findViewById<EditText>(R.id.et_code).text.toString()).compose(RxUtil.applySchedulers()).subscribe(object :NESubscriber<BR<JsonObject?>>(this){
                override fun onSuccess(t: BR<JsonObject?>?) {
                    // DeleteAccountActivity passes this result code on to its own caller.
                    setResult(RESULT_OK)
                    finish()
                }

            })
        }
    }
}
