/*
 * Consent step of account deletion: it shows the terms page in a WebView, asks for a second
 * confirmation in a dialog, then opens AccountDeleteConfirmActivity with the phone number taken
 * from its own intent. Whatever result that screen returns is forwarded to this activity's caller,
 * and then this screen closes too.
 */
package com.norrinix.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.norrinix.R
import com.norrinix.ykt.Const
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.common.DialogFrag4Notice

class DeleteAccountActivity : BaseBarActivity(), View.OnClickListener {
    var phone: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Becomes null if the extra is absent, replacing the empty default; the value is handed on
        // unchanged.
        phone = intent?.getStringExtra("phone")
        setContentView(R.layout.activity_delete_account)
        setToolbar(findViewById(R.id.toolbar))

        findViewById<WebView>(R.id.wv).loadUrl(Const.URL.DELETE_ACCOUNT)
        findViewById<Button>(R.id.bt_agree).setOnClickListener(this)
        findViewById<Button>(R.id.bt_cancel).setOnClickListener(this)
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("注销账号")
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.bt_cancel) {
            finish()
        } else if (v?.id == R.id.bt_agree) {
            val dialog = DialogFrag4Notice.newInstance(
                "友情提醒",
                "账号注销后，所有信息将全部抹去，您将无法登陆该账户。",
                arrayListOf("取消", "确定注销")
            )
            dialog.setClick(ClickProxy {
                if (it.id == R.id.positive) {
                    // Request code 1 is not checked again in onActivityResult.
                    startActivityForResult(
                        Intent(this, AccountDeleteConfirmActivity::class.java).putExtra(
                            "phone",
                            phone
                        ), 1
                    )
                } else if (it.id == R.id.negative) {
                    dialog.dismiss()
                }
            })
            dialog.show(this.supportFragmentManager, "make sure")
        }
    }

    /**
     * Forwards the result code for any request; a back press in the confirm screen yields
     * RESULT_CANCELED, which also closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode)
        finish()
    }
}
