/*
 * Renders each Message's HTML body and time, replacing the body's links with clickable spans that
 * open in-app screens. convert parses the HTML, copies the text, puts a MyClickSpan holding the
 * URL-encoded link over each link's range and turns on link movement. On click, MyClickSpan
 * decodes the link against a local base, reads the params query value as ExtraEntry JSON and picks
 * ExamResultActivity or CertificateDetialActivity from the path.
 */
package com.norrinix.ykt.adapter

import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.exam.ExamResultActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.net.bean.Message
import com.norrinix.ykt.net.stract.ExtraEntry

import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.util.SUtil

import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * 消息适配器
 * */
class MessagesAdapter : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message) {
    var iconId = 0

    override fun convert(helper: BaseViewHolder, item: Message) {
        // The meta tag is an empty element, so it adds no visible text to the parsed result.
        var message = "<meta name=\"format-detection\" content=\"telephone=no\" />" + item.message
        val spanned: Spanned
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older devices use the
        // single-argument overload.
        spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(message)
        }
        val tvMessage: TextView = helper.getView(R.id.tv_message)
        // If the parsed result is not Spannable, neither branch runs and tv_message keeps its
        // previous text.
        if (spanned is Spannable) {
            val endIndex = spanned.length
            //得到所有跟字符串有关的信息,即一个URLSpan集合
            val urlSpans: Array<URLSpan> =
                spanned.getSpans(0, endIndex, URLSpan::class.java)
            if (urlSpans != null && urlSpans.isNotEmpty()) {
                // The builder copies text and spans; clearSpans then drops every span, including
                // non-link styling, so only the links get a span back.
                val builder = SpannableStringBuilder(spanned)
                //将原来所有的span都清理掉，用MyClickSpan代替原来的链接
                builder.clearSpans()
                // Start and end come from the original spanned, because the builder's own spans
                // were just cleared.
                for (urlSpan in urlSpans) {
                    // The encoding here is reversed by URLDecoder in onClick; e.g. "/a?params=x"
                    // becomes "%2Fa%3Fparams%3Dx" and decodes back.
                    var urlStr = urlSpan.url
                    //进行中文转码
                    urlStr = URLEncoder.encode(urlStr, "UTF-8")
                    //为原来的Html字符串加上点击样式
                    builder.setSpan(
                        MyClickSpan(urlStr),
                        spanned.getSpanStart(urlSpan), spanned.getSpanEnd(
                            urlSpan
                        ), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                //显示处理好的样式字符串
                tvMessage.text = builder
                // Without LinkMovementMethod the TextView does not pass touches to
                // ClickableSpan.onClick.
                tvMessage.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // With no links, the parsed text is shown with its original styling.
                helper.setText(R.id.tv_message, spanned)
            }

        }

        helper.setText(R.id.tv_time, item.time)
    }

    /**
     * Inner so it can use the adapter's mContext to start activities; url holds the encoded link.
     */
    private inner class MyClickSpan(internal var url: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            super.updateDrawState(ds)
        }

        override fun onClick(widget: View) {//onClick只是在相应区域被触发时才会进入，也就是说点击本身不用写代码，onClick相当于监听这个点击
            //根据链接路径跳转到考试结果或证书详情
            val realUrl = "http://localhost:8080$url"

            val httpUrl: URL
            val value: String
            val extraEntry: ExtraEntry
            // Any exception from decoding, URL parsing, reading params or parsing the JSON is
            // logged and the click does nothing.
            try {
                // The fixed base only lets java.net.URL split the link; e.g.
                // "/examMarkPass?params=..." gives path "/examMarkPass" and a query holding
                // params.
                httpUrl = URL(URLDecoder.decode(realUrl))
                value = SUtil.getValueByName(httpUrl.query, "params")

                extraEntry = createGson().fromJson(value, ExtraEntry::class.java)
            } catch (e: Exception) {
                Log.w("url,", "link could not be read", e)
                return
            }

            Log.i("url,", value)
            // Matching uses contains, so both pass and not-pass paths open the exam result with
            // cert_id, is_mock and id; paths matching neither branch do nothing.
            if (httpUrl.path.contains("examMarkPass") || httpUrl.path.contains("examMarkNotPass")) {
                mContext.startActivity(
                    Intent(
                        mContext,
                        ExamResultActivity::class.java
                    ).putExtra(
                        "cert_id",
                        extraEntry.info?.cert_id
                    ).putExtra("is_mock", extraEntry.info?.is_mock)
                        .putExtra("id", extraEntry.info?.id)
                )
            } else if (httpUrl.path.contains("changeTrialBuySuccess")) {
                // A trial-purchase success link opens certificate detail with only cert_id.
                mContext.startActivity(
                    Intent(
                        mContext,
                        CertificateDetialActivity::class.java
                    ).putExtra("cert_id", extraEntry.info?.cert_id)

                )
            }
        }
    }

}
