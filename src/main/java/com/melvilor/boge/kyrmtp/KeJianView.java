/*
 * Wraps a ViewPager of images in a frame with left and right buttons and a label of the form
 * current/total. setContentView inflates the layout, wires the buttons and a page listener, and
 * attaches a pager adapter over an initially empty list. setImageList later swaps in real images
 * and returns to the first page.
 */
package com.melvilor.boge.kyrmtp;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrinix.R;

import java.util.ArrayList;

public class KeJianView extends FrameLayout implements View.OnClickListener {

    private FrameLayout page0;
    private TextView btn_page0_fanye_right;
    private TextView btn_page0_fanye_left;
    private TextView text_page0_impage;
    private ViewPager viewpage_page0;
    private KeJianViewPagerAdapter keJianViewPagerAdapter;
    /**
     * The initializer runs before the constructor body, so the adapter created in setContentView
     * gets a non-null list.
     */
    private ArrayList<String> imageLists = new ArrayList<String>();

    public KeJianView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before setContentView, which inflates with this field.
        this.context = context;
        setContentView();
    }

    public KeJianView(Context context) {
        this(context, null);
    }

    private Context context;

    public void setImageList(ArrayList<String> imageLists) {
        if (imageLists != null && keJianViewPagerAdapter != null) {
            keJianViewPagerAdapter.setListItems(imageLists);
            // Jumps to page 0 without animation and resets the label; a list of 4 images shows
            // 1/4. A null list is ignored and the old images stay.
            viewpage_page0.setCurrentItem(0, false);
            text_page0_impage.setText(1 + "/" + keJianViewPagerAdapter.getCount());
        }
    }

    private void setContentView() {
        // Inflating with this view as root attaches the layout as a child of this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_view_pager_kejian, this);

        page0 = (FrameLayout) view.findViewById(R.id.page0);
        btn_page0_fanye_right = (TextView) view
                .findViewById(R.id.btn_page0_fanye_right);
        btn_page0_fanye_left = (TextView) view
                .findViewById(R.id.btn_page0_fanye_left);
        text_page0_impage = (TextView) view
                .findViewById(R.id.text_page0_impage);
        viewpage_page0 = (ViewPager) view
                .findViewById(R.id.viewpage_page0);

        btn_page0_fanye_right.setOnClickListener(this);
        btn_page0_fanye_left.setOnClickListener(this);

        keJianViewPagerAdapter = new KeJianViewPagerAdapter(imageLists, context, viewpage_page0);
        viewpage_page0.setAdapter(keJianViewPagerAdapter);

        text_page0_impage.setText(1 + "/" + keJianViewPagerAdapter.getCount());

        viewpage_page0.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the label in step with swipes as well as button taps; selecting index 2 of
                // 5 pages shows 3/5.
                if(keJianViewPagerAdapter != null) {
                    text_page0_impage.setText((position + 1) + "/"
                        + keJianViewPagerAdapter.getCount());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (viewpage_page0 != null && keJianViewPagerAdapter != null) {
            switch (view.getId()) {
                case R.id.btn_page0_fanye_right :
                    // Moves right only while not on the last page; with 3 pages, index 2 is the
                    // end and the tap does nothing. Left stops at index 0. Both moves scroll with
                    // animation.
                    if (viewpage_page0.getCurrentItem() < keJianViewPagerAdapter
                            .getCount() - 1) {
                        viewpage_page0.setCurrentItem(viewpage_page0
                                .getCurrentItem() + 1);
                    }
                    break;
                case R.id.btn_page0_fanye_left :
                    if (viewpage_page0.getCurrentItem() > 0) {
                        viewpage_page0.setCurrentItem(viewpage_page0.getCurrentItem() - 1);
                    }
                    break;
            }
        }
    }
}
