package com.norrinix.ykt.mvp.view.mine

import android.os.Bundle
import android.view.View

import com.norrinix.R

import edu.melvora.swant.baselib.common.base.BaseActivity

/**
 * Only shows the activity_member_benefits layout; no data is loaded.
 */
class MemberBenefitsActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_benefits)


    }

    override fun onClick(p0: View?) {
        TODO("Not yet implemented")
    }
}
