// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: a RecyclerView adapter over a list (mData, the
// caller's own list) whose rows a subclass binds in convert. Rows are the header views, then the items, then the footer
// views; with no items and an empty view set, the empty view alone. Header, footer and empty rows are frames that hold
// the caller's view, the whole width of a grid. Item and child clicks (BaseViewHolder.addOnClickListener) report the
// item's index in mData.
// Load-more: binding the last item, with a RequestLoadMoreListener set, asks for more once (posted to the main thread);
// loadMoreComplete makes it ready to ask again, loadMoreEnd and loadMoreFail stop asking until the next loadMoreComplete
// (there is no footer here to tap for a retry); they refresh the rows, as callers add to mData and only then call them. Up-fetch: binding the first item, when enabled and not
// isUpFetching, calls the UpFetchListener.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER = 0x10000111, FOOTER = 0x10000333, EMPTY = 0x10000555;
    protected List<T> mData;
    protected Context mContext;
    private final int layoutResId;
    private final List<View> headers = new ArrayList<>(), footers = new ArrayList<>();
    private View emptyView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadingMore, loadMoreEnded;
    private UpFetchListener upFetchListener;
    private boolean upFetchEnable, upFetching;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void addData(Collection<? extends T> data) {
        addData(mData.size(), data);
    }

    public void addData(int position, Collection<? extends T> data) {
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(position, data);
        if (wasEmpty) notifyDataSetChanged();
        else notifyItemRangeInserted(headers.size() + position, data.size());
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    /** Puts the view in the first header's place (or adds it when there is none). */
    public void setHeaderView(View header) {
        if (headers.isEmpty()) headers.add(header);
        else headers.set(0, header);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View header) {
        if (headers.remove(header)) notifyDataSetChanged();
    }

    /** The number of header views, which is the adapter position of the first item. */
    public int getHeaderViewsCount() {
        return headers.size();
    }

    /** Whether headers sit side by side in a grid; here each header is a row of its own. */
    public boolean isHeaderViewAsFlow() {
        return false;
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        footers.clear();
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadingMore = loadMoreEnded = false;
    }

    public void loadMoreComplete() {
        loadingMore = loadMoreEnded = false;
        notifyDataSetChanged();
    }

    public void loadMoreEnd() {
        loadingMore = false;
        loadMoreEnded = true;
        notifyDataSetChanged();
    }

    public void loadMoreFail() {
        loadMoreEnd();
    }

    public void setUpFetchEnable(boolean enable) {
        upFetchEnable = enable;
    }

    public void setUpFetchListener(UpFetchListener listener) {
        upFetchListener = listener;
    }

    public boolean isUpFetching() {
        return upFetching;
    }

    public void setUpFetching(boolean upFetching) {
        this.upFetching = upFetching;
    }

    private boolean showsEmpty() {
        return mData.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : headers.size() + mData.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) return EMPTY;
        int index = position - headers.size();
        return index < 0 ? HEADER : index < mData.size() ? itemType(index) : FOOTER;
    }

    /** The view type of the item at index in mData (one type unless BaseMultiItemQuickAdapter says otherwise). */
    int itemType(int index) {
        return 0;
    }

    /** The item layout for a view type. */
    int layoutFor(int viewType) {
        return layoutResId;
    }

    /** In a grid, header, footer and empty rows take the whole width. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mContext = recyclerView.getContext();
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager grid) grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                return type == HEADER || type == FOOTER || type == EMPTY ? grid.getSpanCount() : 1;
            }
        });
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER || viewType == FOOTER || viewType == EMPTY) {
            FrameLayout frame = new FrameLayout(mContext);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    viewType == EMPTY ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            return createBaseViewHolder(frame);
        }
        K holder = createBaseViewHolder(LayoutInflater.from(mContext).inflate(layoutFor(viewType), parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            int index = indexOf(holder);
            if (onItemClickListener != null && index >= 0) onItemClickListener.onItemClick(this, v, index);
        });
        return holder;
    }

    /** Every caller's K is BaseViewHolder itself. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER || type == FOOTER || type == EMPTY) {
            View view = type == EMPTY ? emptyView
                    : type == HEADER ? headers.get(position) : footers.get(position - headers.size() - mData.size());
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (view.getParent() != frame) {
                frame.removeAllViews();
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                frame.addView(view);
            }
            return;
        }
        int index = position - headers.size();
        convert(holder, mData.get(index));
        if (index == mData.size() - 1 && loadMoreListener != null && !loadingMore && !loadMoreEnded) {
            loadingMore = true;
            RequestLoadMoreListener listener = loadMoreListener;
            new Handler(Looper.getMainLooper()).post(listener::onLoadMoreRequested);
        }
        if (index == 0 && upFetchEnable && upFetchListener != null && !upFetching) upFetchListener.onUpFetch();
    }

    private int indexOf(RecyclerView.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        return position == RecyclerView.NO_POSITION ? -1 : position - headers.size();
    }

    void onChildClick(View view, BaseViewHolder holder) {
        int index = indexOf(holder);
        if (onItemChildClickListener != null && index >= 0) onItemChildClickListener.onItemChildClick(this, view, index);
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface UpFetchListener {
        void onUpFetch();
    }
}
