// Stand-in for the Baidu doc reader's BDocView: a plain view that renders nothing but the document's title. loadDoc
// reports, on the main looper, that the document has loaded and is at its start page.
package com.baidu.bdocreader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class BDocView extends TextView {
    private OnDocLoadStateListener mListener;

    public BDocView(Context context) {
        super(context);
    }

    public BDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDocLoadStateListener(OnDocLoadStateListener listener) {
        mListener = listener;
    }

    public void loadDoc(BDocInfo info) {
        setText(info.mTitle);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) return;
            mListener.onDocLoadComplete();
            mListener.onCurrentPageChanged(info.mStartPage);
        });
    }

    /** Scale of the text, 1 = normal. */
    public void setFontSize(float size) {
        setTextSize(16 * size);
    }

    public interface OnDocLoadStateListener {
        void onDocLoadComplete();

        void onDocLoadFailed(String errorDesc);

        void onCurrentPageChanged(int page);
    }
}
