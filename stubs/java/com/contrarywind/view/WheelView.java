// Stand-in for Android-PickerView's WheelView: draws five rows of the adapter's items with the selected one in the
// middle. Dragging moves the selection by the rows dragged, a tap on a row selects that row; a changed selection is
// reported to the OnItemSelectedListener. Cyclic wheels wrap around, others stop at the ends.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    /**
     * The library shows eleven items by default (setItemsVisibleCount); this stub always sizes for
     * five rows and draws one more past each edge so rows slide in while dragging.
     */
    private static final int ROWS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter<?> mAdapter;
    private OnItemSelectedListener mListener;
    private boolean mCyclic = true;
    private int mCurrent;
    private float mDownY;
    private float mOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public boolean isCyclic() {
        return mCyclic;
    }

    public WheelAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int index) {
        mCurrent = index;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    private float rowHeight() {
        return mPaint.getTextSize() * 2.2f;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int wrap(int index) {
        int n = count();
        return mCyclic ? (index % n + n) % n : Math.max(0, Math.min(n - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float row = rowHeight(), mid = getHeight() / 2f;
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
        for (int k = -ROWS / 2 - 1; k <= ROWS / 2 + 1; k++) {
            int i = mCurrent + k;
            if (!mCyclic && (i < 0 || i >= n)) continue;
            float y = mid + k * row + mOffset;
            mPaint.setColor(Math.abs(y - mid) < row / 2 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(mAdapter.getItem(wrap(i))), getWidth() / 2f, y + baseline, mPaint);
        }
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, mid - row / 2, getWidth(), mid - row / 2, mPaint);
        canvas.drawLine(0, mid + row / 2, getWidth(), mid + row / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (count() == 0) return false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset = e.getY() - mDownY;
                invalidate();
                break;
            // There is no fling here: the library keeps scrolling after a fast swipe and reports
            // the selection once the scroll settles, while this stub picks the row under the
            // lifted finger at once.
            case MotionEvent.ACTION_UP:
                boolean tap = Math.abs(mOffset) < ViewConfiguration.get(getContext()).getScaledTouchSlop();
                int target = wrap(tap ? mCurrent + Math.round((e.getY() - getHeight() / 2f) / rowHeight())
                        : mCurrent - Math.round(mOffset / rowHeight()));
                mOffset = 0;
                invalidate();
                if (target != mCurrent) {
                    mCurrent = target;
                    if (mListener != null) mListener.onItemSelected(target);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
