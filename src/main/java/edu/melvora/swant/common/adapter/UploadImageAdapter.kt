package edu.melvora.swant.common.adapter

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R

import edu.melvora.swant.common.bean.FileInfo

/**
 * Grid of picked images ending with the add tile (a FileInfo of type 0). At most max cells show,
 * so the tile goes once max images are in. Each image has a delete button. The item layout holds
 * fl (the cell), iv and iv_delete.
 */
class UploadImageAdapter(val max: Int, data: List<FileInfo>, layoutResId: Int) :
    BaseQuickAdapter<FileInfo, BaseViewHolder>(layoutResId, data) {

    /**
     * Image of the add tile; 0 keeps the layout's own.
     */
    var addImageRes = 0

    /**
     * A positive value makes each cell a square of that many pixels.
     */
    var itemWidth = -1
    val imageSize get() = data.count { it.type != 0 }

    private var infoView: TextView? = null

    /**
     * The text telling how many more images fit, updated when one is deleted.
     */
    fun setInfoView(view: TextView?) {
        infoView = view
    }

    override fun getItemCount(): Int = minOf(super.getItemCount(), max)

    override fun convert(helper: BaseViewHolder, item: FileInfo) {
        if (itemWidth > 0) helper.getView<FrameLayout>(R.id.fl)?.layoutParams = RecyclerView.LayoutParams(itemWidth, itemWidth)
        val iv = helper.getView<ImageView>(R.id.iv)
        val delete = helper.getView<View>(R.id.iv_delete)
        // The layout's own image, kept on first bind for the add tile once the cell is reused.
        if (iv.getTag(R.id.iv) == null) iv.setTag(R.id.iv, iv.drawable ?: ColorDrawable(0))
        if (item.type == 0) {
            Glide.with(mContext).clear(iv)
            if (addImageRes != 0) iv.setImageResource(addImageRes) else iv.setImageDrawable(iv.getTag(R.id.iv) as Drawable)
            delete.visibility = View.GONE
        } else {
            Glide.with(mContext).load(item.absPath).into(iv)
            delete.visibility = View.VISIBLE
            delete.setOnClickListener {
                mData.remove(item)
                notifyDataSetChanged()
                infoView?.text = if (mData.size > max) "最多只支持${max}张图片哦"
                else "还可上传${max + 1 - mData.size}张图片，单张图片最大3兆"
            }
        }
    }
}
