package com.melvilor.boge.kyrmtp

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.melvilor.boge.kyrmtp.data.KYDMBarrageItem

/**
 * The live stream's view with danmaku flying across it. The stream surface is a stand-in: it
 * keeps the address and the playing state but shows no frames. The newest view is [player].
 */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var url: String? = null
    var playing = false
        private set
    private var normalSize: IntArray? = null
    private var lines = 0

    init {
        setBackgroundColor(Color.BLACK)
        player = this
    }

    fun setUrl(url: String?) {
        this.url = url
        playing = !url.isNullOrEmpty()
    }

    /** The stand-in surface holds no frame, so clearLastFrame has nothing to clear. */
    fun stopPlay(clearLastFrame: Boolean) {
        playing = false
    }

    fun setFullScreen(full: Boolean) {
        val lp = layoutParams ?: return
        val size = normalSize
        if (full && size == null) {
            normalSize = intArrayOf(lp.width, lp.height)
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else if (!full && size != null) {
            lp.width = size[0]
            lp.height = size[1]
            normalSize = null
        }
        layoutParams = lp
    }

    fun setZoomScreen() = setFullScreen(false)

    /** One line of text crossing the view from right to left in 8 s, on one of 4 rows. */
    fun addDanmaku(msg: String) {
        val item = KYDMBarrageItem()
        item.text = msg
        item.textSize = 16
        item.textColor = Color.WHITE
        item.moveSpeed = 8000
        item.verticalPos = (lines++ % 4) * height / 8
        item.textView = TextView(context).apply {
            text = msg
            textSize = item.textSize.toFloat()
            setTextColor(item.textColor)
            setSingleLine()
        }
        item.textMeasuredWidth = item.textView.paint.measureText(msg).toInt()
        addView(item.textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        item.textView.translationY = item.verticalPos.toFloat()
        item.textView.translationX = width.toFloat()
        item.textView.animate().translationX(-item.textMeasuredWidth.toFloat()).setDuration(item.moveSpeed.toLong())
            .setInterpolator(LinearInterpolator()).withEndAction { removeView(item.textView) }.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (player === this) player = null
    }

    companion object {
        @JvmField
        var player: PlayerView? = null
    }
}
