/*
 * Shows a document search screen and passes the chosen keyword on in one of two ways. The keyword
 * comes from typing and pressing the keyboard's search action, or from tapping a saved history
 * entry. The openType extra, read in onCreate before initView runs, decides the route. When it is
 * 2 the screen opens DocumentActivity with the keyword. Otherwise it returns the keyword to its
 * caller as a RESULT_OK result. Either way the activity then finishes, and HistoryRecordUtil
 * stores typed searches and supplies or clears the history list.
 */
package com.norrinix.ykt.mvp.view.document

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.norrinix.R

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.view.HistoryRecordUtil

import kotlinx.android.synthetic.main.activity_document_search.*

class DocumentSearchActivity : BaseBarActivity() , View.OnClickListener{
    // Holds the raw editor text captured when the search action fires; keyword receives the same
    // value only when it is non-empty.
    var searchText = ""
    var keyword = ""
    // Defaults to 1 when the extra is absent; only the value 2 changes routing, any other value
    // returns a result instead.
    var  openType:Int=1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_document_search)
        if(intent!=null){
            openType=intent.getIntExtra("openType",1)
        }
        initView()
        initData()
    }

    private fun initData() {
    }

    private fun initView() {
        iv_empty_search.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        mClearIstory.setOnClickListener(this)
        et_search_document.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, so the clear icon tracks the content: typing "a" shows it,
            // deleting back to "" hides it.
            override fun afterTextChanged(s: Editable?) {
                if(s.toString().length>0){
                    iv_empty_search.visibility = View.VISIBLE
                }else{
                    iv_empty_search.visibility = View.GONE
                }
            }

        })
        et_search_document.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)//这句会自动弹出键盘
        // Returning false for every action lets the default editor handling run as well.
        et_search_document.setOnEditorActionListener{ textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                (et_search_document.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                searchText = et_search_document.getText().toString()
                // An empty query shows a toast and keeps the screen open, and nothing is written
                // to history.
                if (!TextUtils.isEmpty(searchText)) {
                    HistoryRecordUtil.addDocumentSearchHistoryRecord(searchText)
                    keyword = searchText
                    LogUtils.e("11method==========$openType")
                    if(2==openType){
                        startActivity(Intent(this,DocumentActivity::class.java).putExtra("keyword",keyword))
                    }else{
                        // Only a caller that started this screen for a result receives the
                        // "keyword" extra.
                        setResult(Activity.RESULT_OK, Intent().putExtra("keyword", keyword))
                    }
                    this.finish()
                } else {
                    Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show()
                }


            }
            false
        }

        // The callback receives the tapped history entry as it and routes it like a typed search,
        // but it does not add it to history again.
        mHistorySearchList.setProcessor {
            LogUtils.e("22method==========$openType")

            if(2==openType){
                startActivity(Intent(this,DocumentActivity::class.java).putExtra("keyword",it))
            }else{
                setResult(Activity.RESULT_OK, Intent().putExtra("keyword", it))
            }


            finish()
        }
        // The history is read once at startup; the list and its header are hidden when it is empty
        // and are otherwise left as the layout sets them.
        var list = HistoryRecordUtil.getDocumentHistoryRecord()
        if (list.size > 0) {
            mHistorySearchList.setData(list)
        } else {
            mHistorySearchList.visibility = View.GONE
            ll_history.visibility = View.GONE
        }
    }

    // Unlike the startup path, this sets both views VISIBLE explicitly when entries exist.
    private fun getHistoryData() {
        var list = HistoryRecordUtil.getDocumentHistoryRecord()
        if (list.size > 0) {
            mHistorySearchList.setData(list)
            mHistorySearchList.visibility = View.VISIBLE
            ll_history.visibility = View.VISIBLE
        } else {
            mHistorySearchList.visibility = View.GONE
            ll_history.visibility = View.GONE
        }

    }

    override fun onClick(v: View?) {
       when(v?.id){
           R.id.iv_empty_search -> {
               // Clearing the text fires afterTextChanged, which hides this icon again.
               et_search_document.setText("")
           }
           R.id.tv_cancel ->{
               finish()
           }

           // Deletes every stored document search record and hides the list together with its
           // header.
           R.id.mClearIstory ->{

                   HistoryRecordUtil.delDocumentAllSearchHistoryRecord()
                   ll_history.visibility = View.GONE
                   mHistorySearchList.visibility = View.GONE

           }
       }
    }
}
