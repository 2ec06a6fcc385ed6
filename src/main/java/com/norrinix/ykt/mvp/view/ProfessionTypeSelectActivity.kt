/*
 * Lets the user pick a profession category from a three-column grid that getClassTypes fills from
 * the server. Selecting an item updates the adapter index, and the next button is enabled only
 * while that index is not -1. On next, a user with a token has the choice sent through
 * chooseClass, and MainActivityV2 opens with class_id on success. A user without a token has the
 * class id and a visitor flag saved in the CACHE preferences, and then MainActivityV2 opens. The
 * types list is shared by the adapter and the network callback and is refilled in place.
 */
package com.norrinix.ykt.mvp.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.TypeSelectAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.ClassType
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.net.stract.ClassTypeBean
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.net.createGson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 专业分类选择
 */
class ProfessionTypeSelectActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the recycler gets it, so item clicks always find it set.
     */
    lateinit var adapter: TypeSelectAdapter
    /**
     * Compared against the version in each response to decide whether to replace the list.
     */
    var version = 0
    var itemClick: BaseQuickAdapter.OnItemClickListener =
        BaseQuickAdapter.OnItemClickListener { _: BaseQuickAdapter<*, *>, view: View, position: Int ->
            adapter.setIndex(position)
            // The button's text colour follows the same rule: white when enabled, color_303030
            // when disabled.
            findViewById<Button>(R.id.bt_next).isEnabled = adapter.index != -1
            if (adapter.index != -1)  findViewById<Button>(R.id.bt_next).setTextColor(resources.getColor(R.color.white))
            else findViewById<Button>(R.id.bt_next).setTextColor(resources.getColor(R.color.color_303030))
        }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profession_type_select)
        findViewById<Button>(R.id.bt_next).setOnClickListener {

            if (adapter.index == -1) {
                showToast("请选择一个分类")
            } else {

                // Indexes the same list the adapter shows. A null id makes the !! below throw.
                val classId = types?.get(adapter.index)?.id
                // A non-null, non-empty token picks the server path. Anything else is treated as a
                // visitor.
                if (App.getToken() != null && !App.getToken()?.isEmpty()!!) {
                    // The request runs on the io scheduler and its result is delivered on the main
                    // thread, where startActivity and finish are called.
                    Net.instance.apiService
                        .chooseClass(classId!!, App.getToken()!!)
                        .unsubscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :
                            NESubscriber<BR<UserInfo?>?>(this@ProfessionTypeSelectActivity) {
                            // Opens the main screen with the same classId that was sent.
                            override fun onSuccess(t: BR<UserInfo?>?) { // 跳转主界面
                                startActivity(
                                    Intent(mContext, MainActivityV2::class.java).putExtra(
                                        "class_id",
                                        classId
                                    )
                                )
                                finish()
                            }
                        })
                } else { //visiter
                    // Saves the choice locally in place of the server call. apply writes it in the
                    // background.
                    getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit()
                        .putInt(Const.SP.VISITER_CLASS_ID, classId!!)
                        .putBoolean(Const.SP.IS_VISITER, true)
                        .apply()
                    startActivity(
                        Intent(mContext, MainActivityV2::class.java).putExtra(
                            "class_id",
                            classId
                        )
                    )
                    finish()
                }
            }
        }
        // The adapter holds the types reference, so later clear and addAll calls change what it
        // shows.
        adapter = TypeSelectAdapter(types)
        adapter.setOnItemClickListener(itemClick)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Called after the adapter is attached, so notifyDataSetChanged in the callback reaches
        // the grid.
        getClassTypes()
    }


    var types: ArrayList<ClassType?>? = ArrayList()
    fun getClassTypes() {
        // With no token, an empty string is sent.
        Net.instance.apiService.getClassTypes(App.getToken() ?: "")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.body() != null) {
                        // string() reads and closes the body, so it is read only this once.
                        val s: String? = response.body()?.string()
                        if (s != null) {
                            val typeBean = createGson()
                                .fromJson(s.replace("<br>", "\n"), ClassTypeBean::class.java)
                            // A missing bean or any status other than 1 shows an error and leaves
                            // the list unchanged.
                            if (typeBean == null || typeBean.status != 1)
                                showToast("获取数据出错")
                            else if (types?.isEmpty()!! || typeBean.version > version) {
                                types?.clear()
                                if (typeBean.data != null)
                                    for (datum in typeBean.data!!) {
                                    // Sets type to 0 on every parsed entry before it is added.
                                    datum.type = 0
                                }
                                typeBean.data?.let { types?.addAll(it) }
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                // A failed request leaves the grid unchanged and shows no message.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

            })
    }
}
