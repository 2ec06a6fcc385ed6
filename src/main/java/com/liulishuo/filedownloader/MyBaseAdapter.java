/*
 * Base for RecyclerView adapters that hold a list of items of type E, plus click and long-click
 * listener slots for subclasses to use. The add, replace and clear helpers create the list when it
 * is null and then trigger a full rebind. Subclasses supply holder creation and binding.
 */
package com.liulishuo.filedownloader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器基类
 */
public abstract class MyBaseAdapter<T extends MyBaseAdapter.MyBaseViewHolder, E> extends RecyclerView.Adapter<T> {
    /**
     * May be null when a constructor receives null; getItemCount treats that as zero items.
     */
    protected List<E> mData;

    public List<E> getData() {
        return mData;
    }

    public Context mContext;
    public OnItemClickListener mOnItemClickListener;
    public OnLongClickListener mOnLongClickListener;

    public MyBaseAdapter(List<E> mData) {
        this.mData = mData;
    }

    public MyBaseAdapter(List<E> mData, Context context) {
        this.mData = mData;
        this.mContext = context;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.mOnLongClickListener = onLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        void onLongClick(View view, int position);
    }

    /**
     * Adapter的baseViewHolder
     */
    public class MyBaseViewHolder extends BaseViewHolder {

        public MyBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void addItem(E e) {
        if (null == mData) {
            mData = new ArrayList<>();
        }
        mData.add(e);
        notifyDataSetChanged();
    }

    /**
     * Throws when position is outside the list.
     */
    public void removeItem(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents while keeping the same list instance.
     */
    public void resetData(List<E> list) {
        if (null == mData) {
            mData = new ArrayList<>();
        }
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing items, unlike resetData, which replaces them.
     */
    public void setDatas(List<E> list) {
        if (null == mData) {
            mData = new ArrayList<>();
        }
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void addItems(List<E> list) {
        // A null list adds nothing but still triggers a rebind.
        if (null == list) {
            notifyDataSetChanged();
            return;
        }
        if (null == mData) {
            mData = new ArrayList<>();
        }
        mData.size();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (null != mData) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 显示数据
     */
    @Override
    public abstract void onBindViewHolder(T holder, int position);

    /**
     * 创建Viewholder
     */
    @Override
    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);
}
