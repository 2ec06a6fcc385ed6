/*
 * Flow layout that shows each search-history string as a tappable tag. setData rebuilds all child
 * views from the list, and a tap hands that tag's text to the registered IntentProcessor.
 */
package edu.melvora.swant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrinix.R;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;

/**
 * @Description: tag布局
 */
public class HistoryRecordFlowView extends FlowLayout {
    /**
     * May stay null, in which case taps are ignored.
     */
    private IntentProcessor mProcessor;
    ArrayList<String> mData = new ArrayList<>();
    String mType = "";

    public HistoryRecordFlowView(Context context) {
        super(context);
    }

    public HistoryRecordFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryRecordFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the type; building the tags does not read mType.
     */
    public void setType(String type) {
        if (mType.equals(type))
            return;
        mType = type;
    }

    public void setProcessor(IntentProcessor processor) {
        mProcessor = processor;
    }

    public void setData(ArrayList<String> data) {
        // Clears the copied list and the existing tags first, so repeated calls replace rather
        // than append; a null list leaves the view empty.
        mData.clear();
        removeAllViews();
        if (data != null)
            mData.addAll(data);
        for (int i = 0; i < mData.size(); i++) {
            // Inflated with no parent, so layout attributes on the item's root, such as margins,
            // are not kept.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.search_history_item_layout, null);
            TextView itemTv = (TextView) itemView.findViewById(R.id.history_item_tv);
            String text = mData.get(i);
            itemTv.setText(text);
            itemTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own text, so the tag that was tapped is the one
                    // delivered.
                    if (mProcessor != null)
                        mProcessor.deliveryText(text);
                }
            });
            this.addView(itemView);
        }
    }

    public interface IntentProcessor {
        void deliveryText(String text);
    }
}
