/*
 * Mutable holder for one on-screen barrage message, pairing its display settings with the TextView
 * that shows it.
 */
package com.melvilor.boge.kyrmtp.data;

import android.widget.TextView;

public class KYDMBarrageItem {
    public String text;
    public int textSize;
    public int textMeasuredWidth;
    public TextView textView;
    public int moveSpeed;
    public int verticalPos;//垂直方向上坐标位置(像素)
    public int textColor;
}
