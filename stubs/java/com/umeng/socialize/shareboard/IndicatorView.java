// Stand-in for the Umeng share SDK's shareboard IndicatorView: a centred row of page dots, the selected page's dot in
// its own colour. setIndicator takes the dot radius and the gap between dots, in dp.
package com.umeng.socialize.shareboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount, selected, radius, gap, color = 0x33666666, selectedColor = 0xFF666666;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndicator(3, 3);
    }

    public void setPageCount(int count) {
        pageCount = count;
        requestLayout();
        invalidate();
    }

    public void setIndicator(int radiusDp, int gapDp) {
        float density = getResources().getDisplayMetrics().density;
        radius = Math.round(radiusDp * density);
        gap = Math.round(gapDp * density);
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int color, int selectedColor) {
        this.color = color;
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setSelectedPosition(int position) {
        selected = position;
        invalidate();
    }

    private int rowWidth() {
        return pageCount == 0 ? 0 : pageCount * 2 * radius + (pageCount - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(rowWidth() + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - rowWidth()) / 2f + radius, y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++, x += 2 * radius + gap) {
            paint.setColor(i == selected ? selectedColor : color);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
