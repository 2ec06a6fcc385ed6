/*
 * Supplies one ImageView page per image address to a ViewPager and loads each page with Glide. The
 * pager creates and removes pages through instantiateItem and destroyItem. The returned view
 * itself is the page's key.
 */
package com.melvilor.boge.kyrmtp;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class KeJianViewPagerAdapter extends PagerAdapter {

    private List<String> imagelists;
    private ViewPager viewPager;
    private Context mContext;


    public KeJianViewPagerAdapter(ArrayList<String> list, Context context,
                                  ViewPager vp) {
        this.viewPager = vp;
        imagelists = list;
        mContext = context;
    }

    public void setListItems(List<String> listItems) {
        if (listItems != null) {
            // Stores the given list itself, not a copy. Null is ignored and the old list stays.
            this.imagelists = listItems;
            notifyDataSetChanged();
        }
    }

    /**
     * 得到页面的数目
     */
    @Override
    public int getCount() {
        return imagelists == null ? 0 : imagelists.size();
    }

    /**
     * 判断Object对象是否是Viewpager中要显示的View
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is recreated on notifyDataSetChanged so it shows the current list.
        return POSITION_NONE;
    }

    /**
     * 是对应的position位置的UI对象
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A new view is built for each page, with nothing reused between calls.
        ImageView pager_item = new ImageView(mContext);

        Glide.with(mContext)
            .load(imagelists.get(position))
            .into(pager_item);

        container.addView(pager_item, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return pager_item;
    }

    /**
     * 移除一个旧的View对象
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    public final class ViewHolder {

    }

    public void changePage(int postion, boolean isFling) {
        if (viewPager != null) {
            // The flag is passed as the pager's smooth-scroll argument. Nothing happens when no
            // pager was supplied.
            viewPager.setCurrentItem(postion, isFling);
        }
    }

}
