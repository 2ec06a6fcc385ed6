/*
 * Routes the launch to a screen based on the login token. With no token in App and none stored, it
 * opens login. With an in-memory token, it opens MainActivityV2 and passes along the launch
 * Intent's data URI. With only a stored token, it starts the main screen by action name and then
 * opens login. It finishes itself in every case.
 */
package com.norrinix.module

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.MainActivityV2

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.util.LogUtils

class ForkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fork)
        LogUtils.e("YU===========a")
        if (TextUtils.isEmpty(App.token) && TextUtils.isEmpty(UserInfoKeeper.readUserInfo(this, UserInfoKeeper.USER_TYPE.TYPE_USER_TOKEN))){
            startActivity(Intent(mContext,AccountLoginActivity::class.java))
            finish()
        } else {
            if (!TextUtils.isEmpty(App.token)) {
                val intent = Intent(this, MainActivityV2::class.java)
                intent.data = getIntent().getData()
                startActivity(intent)
            } else {
                val intent = Intent("com.norrinix.ykt.mvp.view.MainActivityV2")
                intent.data = getIntent().getData()
                startActivity(intent)
                // Login is started after the main screen so that it is shown on top of it.
                startActivity(Intent(mContext,AccountLoginActivity::class.java))
            }
            finish()
        }
    }
}
