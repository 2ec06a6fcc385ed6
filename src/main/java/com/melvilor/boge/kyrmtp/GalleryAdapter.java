/*
 * Shows a list of image addresses in a RecyclerView, loading each into a CircleImageView with
 * Glide. Callers change the list through remove, add and refreshList, which notify the view.
 * setImgWidth forces a square size on holders created after it is called.
 */
package com.melvilor.boge.kyrmtp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.norrinix.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> mDatas;
    private Context mContext;
    private int layoutId;
    private int imgWidth;

    public GalleryAdapter(Context context, List<String> datats, @LayoutRes int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so the edits below change that same list.
        mDatas = datats;
        this.layoutId = layoutId;
    }

    /**
     * 移除item
     * @param position 删除的position
     */
    public void remove(int position) {
        // There is no range check, so the index must be valid. notifyItemRemoved lets the view
        // animate just that row rather than rebinding all rows.
        mDatas.remove(position);
        this.notifyItemRemoved(position);
    }

    public boolean isHas(String storePhoto) {
        if (mDatas == null) {
            mDatas = new ArrayList<String>();
        }

        // Matching uses equals, so a string already present twice is still reported once.
        return mDatas.indexOf(storePhoto) >= 0;
    }

    public void add(String storePhoto) {
        if (!TextUtils.isEmpty(storePhoto)) {
            if (mDatas == null) {
                mDatas = new ArrayList<String>();
            }
            mDatas.add(storePhoto);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加一条item数据
     * @param position
     * @param storePhoto
     */
    public void add(int position, String storePhoto) {
        // position may run from 0 to the current size. An empty or null string is ignored.
        if (!TextUtils.isEmpty(storePhoto)) {
            if (mDatas == null) {
                mDatas = new ArrayList<String>();
            }
            mDatas.add(position, storePhoto);
            notifyDataSetChanged();
        }
    }

    public void refreshList(List<String> storePhotos) {
        if (this.mDatas == null) {
            this.mDatas = new ArrayList<String>();
        }
        // Clears and refills the existing list instead of replacing it, so the reference stays
        // shared with the caller.
        this.mDatas.clear();
        this.mDatas.addAll(storePhotos);
        notifyDataSetChanged();
    }

    public void setImgWidth(int wid) {
        imgWidth = wid;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(layoutId, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (CircleImageView) view
                .findViewById(R.id.iv_image);

        // Zero means no width was set, so the layout's own size is kept; otherwise the image
        // becomes imgWidth by imgWidth. Holders created earlier keep their old size.
        if (imgWidth != 0) {
            ViewGroup.LayoutParams lp = viewHolder.mImg.getLayoutParams();
            lp.width = imgWidth;
            lp.height = imgWidth;
            viewHolder.mImg.setLayoutParams(lp);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (!TextUtils.isEmpty(mDatas.get(position))) {
            Glide.with(mContext)
                    .load(mDatas.get(position))
                    .into(viewHolder.mImg);
        } else {
            // Clearing cancels any pending load and empties a reused holder so it does not show
            // the previous row's image.
            Glide.with(mContext).clear(viewHolder.mImg);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView mImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }


    }

}
