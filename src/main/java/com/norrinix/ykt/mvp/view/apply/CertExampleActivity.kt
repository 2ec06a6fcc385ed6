/*
 * Shows the certificate photo example layout; tapping the close icon finishes this screen and
 * returns to the screen that opened it.
 */
package com.norrinix.ykt.mvp.view.apply

import android.os.Bundle
import android.widget.ImageView

import com.norrinix.R

import edu.melvora.swant.baselib.common.base.BaseActivity

class CertExampleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_example)
        val activity = this
        findViewById<ImageView>(R.id.icon_close_iv).setOnClickListener { activity.finish() }
    }
}
