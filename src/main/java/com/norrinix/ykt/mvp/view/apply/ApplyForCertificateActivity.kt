/*
 * Drives a five-step certificate application form. Each step is one list in `data`: personal
 * details, education, work history, credential photos and delivery address. `onCreate` builds
 * every list with `initData`, the presenter loads saved answers into them through
 * `onGetApplyInfoSuccess`, and `initRecycler` shows the current step. The toolbar's next button
 * checks the step with `allowNextStep`, sends it through the presenter, and moves forward only in
 * `onCommitInfoSuccess`. Child screens return edits through `onActivityResult`, with request codes
 * that encode the edited row. The top-level helpers read entries into key/value maps and write
 * server values back into them.
 */
package com.norrinix.ykt.mvp.view.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.ApplyForCertificateConstract
import com.norrinix.ykt.mvp.presenter.ApplyForCertificatePresenter
import com.norrinix.ykt.net.bean.CodeName
import com.norrinix.ykt.net.bean.Work
import com.norrinix.ykt.net.stract.ApplyInfo

import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.entrysetadapter.EntrySetAdapter
import edu.melvora.swant.entrysetadapter.bean.AddressEntry
import edu.melvora.swant.entrysetadapter.bean.CredentialImageEntry
import edu.melvora.swant.entrysetadapter.bean.DeliverEntry
import edu.melvora.swant.entrysetadapter.bean.EditableEntry
import edu.melvora.swant.entrysetadapter.bean.MobileEntry
import edu.melvora.swant.entrysetadapter.bean.MultiEntry
import edu.melvora.swant.entrysetadapter.bean.PortraitImageEntry

import java.io.File
import java.io.Serializable

class ApplyForCertificateActivity : BaseBarMVPActivity<ApplyForCertificatePresenter>(),
    ApplyForCertificateConstract.View, View.OnClickListener {
    /**
     * Set while a commit is in flight so both toolbar buttons ignore clicks. Only
     * `onCommitInfoCompleted` and `onGetApplyInfoSuccess` clear it.
     */
    var commiting = false
    /**
     * Rebuilt by every `initRecycler` call, so it always belongs to the step currently on screen.
     */
    lateinit var adapter1: EntrySetAdapter
    var cert_id = 0
    /**
     * Holds the five step lists in order, indexed by `step`. Index 2 starts empty and is filled
     * only with `Work` items.
     */
    var data: ArrayList<ArrayList<MultiItemEntity>> = ArrayList()
    lateinit var head: TextView
    var step = 0
    /**
     * One flag per step. It is set after any activity result and cleared when that step's commit
     * succeeds.
     */
    var changed = arrayOf(false, false, false, false, false)

    /**
     * Loaded lazily from the JSON in shared preferences. The assignment goes through this
     * property's setter into `field`. If parsing yields null, every later read retries the load.
     */
    var degree: ArrayList<CodeName>? = null
        get() {
            if (field == null) {
                val spd=App.getSp()?.getString(Const.SP.DEGREE,"")
                degree= Gson().fromJson(spd, object : TypeToken<ArrayList<CodeName>>() {}.type)
            }
            return field
        }

    /**
     * `initData` must run before the apply-info request, so all five lists exist when the response
     * is inserted into them. A missing `cert_id` extra gives 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_certificate)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null)
            cert_id = intent.getIntExtra("cert_id", 0)
        Log.i("cert_id", localClassName + cert_id)
        initData()
        setPresenter(ApplyForCertificatePresenter(this))
        presenter?.getApplyInfo(cert_id)
    }

    /**
     * Replaces the adapter, header and footer each time it is called, so going back and forth
     * between steps never stacks views. The click listener reads `this.data` with the captured
     * `step`, not the local shadowing `data`.
     */
    private fun initRecycler(step: Int) {
        val data = data[step]
        adapter1 = EntrySetAdapter(data)
        adapter1.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                Log.i("onitemclick", position.toString())
                val multiItemEntity = this.data[step][position]
                // Opens the work editor with request code 100 plus the clicked position.
                // `onActivityResult` subtracts 100 to find the work again.
                if (multiItemEntity is Work) startActivityForResult(
                    Intent(
                        mContext,
                        WorkEditActivity::class.java
                    )
                        .putExtra("cert_id", cert_id)
                        .putExtra("work", multiItemEntity as Serializable?),
                    100 + position
                )
            }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        head = layoutInflater.inflate(R.layout.head_appay, null) as TextView
        head.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtil.dp2px(mContext, 45).toInt()
            )
        )
        when (step) {
            0 -> {
            }
            1 -> head.setText("教育经历")
            2 -> {
                head.setText("工作经历")
                val foot = layoutInflater.inflate(R.layout.foot_bt, null)
                foot.findViewById<Button>(R.id.bt).setOnClickListener {
                    // Request code 99 (100 - 1) marks a new work, which `onActivityResult` handles
                    // apart from the edit codes.
                    startActivityForResult(
                        Intent(
                            mContext,
                            WorkEditActivity::class.java
                        ).putExtra("cert_id", cert_id), 100 - 1
                    )
                }
                adapter1.addFooterView(foot)
            }
            3 -> head.setText("实名认证")
            4 -> head.setText("收件地址")
        }
        adapter1.addHeaderView(head)
        // The credential step gets a second header that opens the example page. Its rows therefore
        // sit two positions below the top of the adapter.
        if (step == 3) {
            val head = layoutInflater.inflate(R.layout.head_photo_examble, null) as TextView
            head.setOnClickListener {
                startActivity(
                    Intent(
                        mContext,
                        BaseWebViewActivity::class.java
                    ).putExtra("url", Const.URL.ID_CAED_EXAMPLE)
                )
            }
            adapter1.addHeaderView(head)
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter1
        // "Previous" is hidden on the first step, and the last step shows "submit" instead of
        // "next".
        if (step == 0) tv_left?.visibility = View.GONE else tv_left?.visibility = View.VISIBLE
        if (step == 4) tv_right?.text = "提交" else tv_right?.text = "下一步"
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("证书申请")
        // Shifted 48dp from the start and hidden, because the form opens on step 0.
        setLeftText("上一步", this)
        (tv_left?.layoutParams as FrameLayout.LayoutParams)
            .setMargins(UiUtil.dp2px(mContext, 48).toInt(), 0, 0, 0)
        tv_left?.setTextColor(0xff0a93ff.toInt())
        tv_left?.visibility = View.GONE
        setRightText("下一步", this)
        tv_right?.setTextColor(0xff0a93ff.toInt())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // For step 2 and for step 3 with no new image, the step advances locally without any
            // commit.
            R.id.tv_right -> if (!commiting) when (step) {
                2 -> if (data[step].isEmpty()) showToast("请完善信息")
                else initRecycler(++step)
                3 -> if (!allowNextStep(data[step])) showToast("请完善信息") else {
                    if (imageNoChange(data[step]))
                        initRecycler(++step)
                    else {
                        commiting = true
                        // New images are present here. `getMap` sends each credential entry's
                        // local `file_path`. `onUploadImagesSuccess` then re-sends the step with
                        // the uploaded paths.
                        presenter?.applyCertificate(step, cert_id, getMap(data[step],false), true)
                    }
                }

                else ->   //跳转下一步
                    if (allowNextStep(data[step]) && step <= 4) {
                        commiting = true
                        presenter?.applyCertificate(step, cert_id, getMaps(data[step]), true)


                    } else {

                        showToast("请完善信息")
                    }
            }
            R.id.tv_left ->     //跳转上一步
                if (step > 0 && !commiting) {
                    initRecycler(--step)
                }
        }
    }

    override fun onCommitInfoFaild(autoNext: Boolean) {}

    override fun onCommitInfoCompleted() {
        commiting = false
    }

    /**
     * Gives uploaded paths out in entry order, one to each credential entry that has a pending
     * `file_path`. For example, if only the back photo was new, `pathList[0]` goes to the back
     * entry. Clearing `file_path` afterwards makes `imageNoChange` true on the next visit.
     */
    override fun onUploadImagesSuccess(
        pathList: ArrayList<String?>?,
        data1: ArrayList<MultiItemEntity>
    ) {
        var index = 0
        for (i in data1.indices) {
            val multiItemEntity = data1[i]
            if (multiItemEntity is CredentialImageEntry) {
                if (multiItemEntity.file_path!!.isNotEmpty()) {
                    multiItemEntity.value = pathList?.get(index)
                    multiItemEntity.file_path = ""
                    index++
                }
            }
        }
        presenter?.applyCertificate(step, cert_id, getMaps(data[step]), true)
    }

    /**
     * With `autoNext`, the last step ends the activity with RESULT_OK and any other step moves on.
     * Without it, the commit is treated as a single added work.
     */
    override fun onCommitInfoSuccess(autoNext: Boolean) {
        changed[step] = false
        if (autoNext) {
            if (step == 4) {
                setResult(Activity.RESULT_OK)
                finish()
            } else
                initRecycler(++step)
        } else {
            addWorkSuccess(data[step])
        }
    }

    private fun addWorkSuccess(get: ArrayList<MultiItemEntity>) {
        // `getMap(get, true)` empties the editable entries after reading them, so the form starts
        // blank for the next work. The list refresh is delayed by 500 ms.
        data[step].add(0, Work.createfromMap(getMap(get,true)))
        findViewById<View>(R.id.recycler).postDelayed({ adapter1.notifyDataSetChanged() }, 500)
    }

    override fun onGetApplyInfoSuccess(applyInfo: ApplyInfo) {
        commiting = false
        // An empty country value defaults to "86" before steps 0 and 1 read from the same `apply`
        // map.
        if (applyInfo.apply!!["country"]!!.isEmpty())
            applyInfo.apply!!["country"] = "86"
        insetInfo(data[0], applyInfo.apply)
        insetInfo(data[1], applyInfo.apply)
        // Each work goes in at index 0, so the order is reversed: works [A, B] end up displayed as
        // [B, A].
        insetInfo(data[2], applyInfo.works)
        insetInfo(data[3], applyInfo.identity)
        insetInfo(data[4], applyInfo.address)
        initRecycler(step)
    }

    /**
     * True when no credential entry has a pending local file, meaning nothing needs uploading.
     */
    private fun imageNoChange(get: ArrayList<MultiItemEntity>): Boolean {
        for (entity in get) if (entity is CredentialImageEntry) if (!TextUtils.isEmpty(entity.file_path!!)) return false
        return true
    }

    /**
     * Collects the pending local files in the same entry order that `onUploadImagesSuccess` uses
     * when giving out uploaded paths.
     */
    fun getFiles(get: ArrayList<MultiItemEntity>): ArrayList<File> {
        val list: MutableList<File> = ArrayList()
        for (e in get) {
            if (e is CredentialImageEntry) {
                if (e.file_path!!.isNotEmpty())
                    list.add(File(e.file_path))
            }
        }
        return ArrayList(list)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("onActivityResult", requestCode.toString() + "_" + resultCode)
        // Treats `requestCode` as an adapter position and subtracts the header count to get the
        // list index. For example, on step 3 (two headers), code 3 gives entry 1.
        // `notifyItemChanged` below uses the unadjusted code.
        val position = requestCode - adapter1.headerViewsCount
        when {
            // 99: a new work was added
            requestCode == 99 -> {
                // The editor reports a new work with result code 100, not RESULT_OK.
                if (resultCode == 100) {
                    adapter1.data.add(0, data!!.getSerializableExtra("work") as Work)
                    adapter1.notifyItemInserted(0)
                    adapter1.notifyDataSetChanged()
                }
            }
            // 100 + position: an existing work was edited or deleted
            requestCode >= 100 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Log.i("changed", "$position")
                        adapter1.data[requestCode - 100] =
                            data!!.getSerializableExtra("work") as Work
                        adapter1.notifyItemChanged(requestCode - 100)
                        adapter1.notifyDataSetChanged()
                    }
                    -2 -> {
                        Log.i("delete", "$position")
                        adapter1.data.removeAt(requestCode - 100)
                        adapter1.notifyItemRemoved(requestCode - 100)
                        adapter1.notifyDataSetChanged()
                    }
                }
            }
            resultCode == Activity.RESULT_OK -> {
                if (step == 3) {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first selected picture is used, and its compressed path becomes the
                    // pending upload.
                    if (selectList != null && !selectList.isEmpty() && selectList.size != 0) {
                        (this.data[step][position] as CredentialImageEntry)
                            .file_path =selectList[0].compressPath
                        adapter1.notifyItemChanged(requestCode)
                    }
                } else {
                    val multiItemEntity = this.data[step][position]
                    if(multiItemEntity is MobileEntry) {
                        val result = data?.getStringExtra("result")
                        // The result is space-separated. If the first token contains "86", the
                        // second token is kept, or the first when it is the only one; otherwise the first two characters are dropped,
                        // e.g. "+86 123" keeps "123".
                        multiItemEntity.values = result?.split(" ") as ArrayList<String>?
                        multiItemEntity.h_value =
                            if (multiItemEntity.values!![0].contains("86")) multiItemEntity.values!!.getOrNull(1) ?: multiItemEntity.values!![0] else result!!.substring(2)
                    }else if (multiItemEntity is AddressEntry) {
                        // The result is split on underscores into the values for the entry's
                        // commit keys, and the readable text comes from the "address" extra.
                        multiItemEntity.values = data?.getStringExtra("result")?.split("_") as ArrayList<String>?
                        multiItemEntity.h_value = data?.getStringExtra("address")
                    } else if (multiItemEntity is EditableEntry) {
                        multiItemEntity.value = data?.getStringExtra("result")
                    }
                    adapter1.notifyItemChanged(requestCode)
                }
            }
        }
        // Runs for every result, cancelled ones included, and so marks the current step as edited.
        changed[step] = true
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the five step lists in the order `step` indexes them. The empty list for step 2 is
     * added between the education and credential lists.
     */
    fun initData() {


        var aInfo: ArrayList<MultiItemEntity> = ArrayList()
            aInfo.add(EditableEntry(1).key("姓名").commitKey("user_name").hint("点击设置姓名").edHint("请输入姓名").title("姓名"))
            aInfo.add(EditableEntry(1).key("姓名拼音").inputType(192).commitKey("english_name").hint("点击设置姓名拼音").edHint("请输入姓名拼音").title("姓名拼音"))
            aInfo.add(PortraitImageEntry().commitKey("portrait"))
            aInfo.add(
                AddressEntry(5).commitKeys(arrayOf("province_code", "city_code", "area_code")).key("地址").hint("点击设置地址")
            )
            aInfo.add(EditableEntry(1).key("详细地址").commitKey("address").hint("点击输入详细地址").edHint("输入详细地址").title("详细地址"))
        aInfo.add(DeliverEntry())
            data.add(aInfo)

        aInfo = ArrayList()
            // Display names and codes come from the same degree list, so `options[i]` and
            // `vOptions[i]` describe the same degree.
            aInfo.add(EditableEntry(1).key("学历").commitKey("degree").keyName("学历").options(getOptins(degree ?: ArrayList()).requireNoNulls()).vOptions(getVOptins(degree ?: ArrayList()).requireNoNulls()))
            aInfo.add(EditableEntry(1).key("毕业院校").commitKey("school").keyName("毕业院校"))
            aInfo.add(EditableEntry(1).key("所学专业").commitKey("major").keyName("所学专业"))
            data.add(aInfo)
        data.add(ArrayList())

        aInfo = ArrayList()
            aInfo.add(CredentialImageEntry(0).key("证件照正面").commitKey("face_photo").hint("证件照正面"))
            aInfo.add(CredentialImageEntry(0).key("证件照背面").commitKey("back_photo").hint("证件照背面"))
            data.add(aInfo)

         aInfo = ArrayList()
            aInfo.add(EditableEntry(1).key("姓名").commitKey("user_name").keyName("姓名"))
            aInfo.add(EditableEntry(1).key("拼音").commitKey("pinyin").keyName("拼音"))

            aInfo.add(EditableEntry(Const.ORDER.TEL).key("手机号").commitKey("phone").keyName("手机号"))
            aInfo.add(
                AddressEntry(Const.ORDER.CITY).commitKeys(arrayOf("province", "city", "area")).key("地址")
            )
            aInfo.add(EditableEntry(1).key("详细地址").commitKey("address").keyName("详细地址"))
            data.add(aInfo)

    }

    /**
     * Copies each code by index. For example, entries (code "1", name "A") and (code "2", name
     * "B") give ["1", "2"].
     */
    private fun getVOptins(codeName: ArrayList<CodeName>): Array<String?> {
        val strings = arrayOfNulls<String>(codeName.size)
        for (i in strings.indices)
            strings[i] = codeName[i].code
        return strings
    }

    /**
     * Same order as `getVOptins`, with display names: the example above gives ["A", "B"].
     */
    private fun getOptins(codeName: ArrayList<CodeName>): Array<String?> {
        val strings = arrayOfNulls<String>(codeName.size)
        for (i in strings.indices)
            strings[i] = codeName[i].cnname!!
        return strings
    }
}

/**
 * Adds works to the front of the list one by one. A null or empty list leaves it unchanged.
 */
fun insetInfo(get: ArrayList<MultiItemEntity>, apply: ArrayList<Work>?) {
    if (apply == null || apply.size == 0) return
    apply.forEach {
        get.add(0, it)
    }
}

/**
 * `MultiEntry` reads its own keys from the map. An `EditableEntry` changes only when its
 * `commit_key` is present, and a null value becomes "".
 */
fun insetInfo(get: ArrayList<MultiItemEntity>, apply: HashMap<String, String>?) {
    if (apply == null) return
    get.forEach {
        if (it is MultiEntry) {
            it.insertInfo(apply)
        } else if (it is EditableEntry) {
            if (apply.keys.contains(it.commit_key)) {
                it.value = apply[it.commit_key] ?: ""
            }
        }
    }
}


/**
 * Stops at the first incomplete entry. The first matching branch wins, so a credential entry is
 * checked only as an image: it is complete if it has either a local file or an uploaded value.
 */
fun allowNextStep(data: ArrayList<MultiItemEntity>): Boolean {
    data.forEach {
        if (it is CredentialImageEntry) {
            if (it.file_path!!.isNullOrEmpty() && it.value!!.isNullOrEmpty()) return false
        } else if (it is MultiEntry) {
            if (it.h_value!!.isNullOrEmpty() && it.values.isNullOrEmpty()) {
                return false
            }
        } else if (it is EditableEntry) {
            if (it.value!!.isNullOrEmpty()) {
                return false
            }
        }
    }
    return true
}

/**
 * Credential entries send their local `file_path` rather than `value`. With `clean`, editable
 * values are emptied after they are read, but multi-entries and images are not.
 */
fun getMap(get: ArrayList<MultiItemEntity>, clean: Boolean): HashMap<String, String> {
    val map = HashMap<String, String>()
    get.forEach {
        if (it is CredentialImageEntry) {
            map[it.commit_key!!] = it.file_path!!
        } else if (it is MultiEntry) {
            map.putAll(it.getMap())
        } else if (it is EditableEntry) {
            map[it.commit_key!!] = it.value!!
            if (clean) {
                it.value = ""
            }
        }
    }
    return map
}

/**
 * Unlike `getMap`, this has no credential-image branch, and it never empties entries. An image
 * entry is included only if it is also a `MultiEntry` or `EditableEntry`, in which case its
 * `value` is sent.
 */
fun getMaps(apply: ArrayList<MultiItemEntity>): HashMap<String, String> {
    val map = HashMap<String, String>()
    apply.forEach {
        if (it is MultiEntry) {
            map.putAll(it.getMap())
        } else if (it is EditableEntry) {
            map[it.commit_key!!] = it.value!!
        }
    }
    return map
}
