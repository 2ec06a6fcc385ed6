/*
 * Draws text centred on a point, and draws small circles or pie-slice sectors at a given angle on
 * a circle's edge, using a Canvas and Paint the caller supplies. The two edge methods convert the
 * angle to a screen point in the same way.
 */
package edu.melvora.swant.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CanvasUtil {

    public static void centerDraw(Canvas canvas, String text, float x, float y, Paint paint){
        float textWidth = paint.measureText(text);
        // Shifts left by half the measured width and down by half the text size, so the baseline
        // sits roughly centred on y.
        canvas.drawText(text, x - textWidth/2, y + paint.getTextSize()/2, paint);
    }


    /**
     * 传入原点坐标，以及半径，角度，在圆周的某个角度画侧面的点
     * @param originX
     * @param originY
     * @param r
     * @param sideAngle
     * @param pointRadius
     * @param paint
     */
    public static void cicleSidePointDraw(Canvas canvas, int originX, int originY, float r, float sideAngle, float pointRadius, Paint paint){
        double radian = sideAngle * Math.PI / 180;
        float x = (float) (originX + r * Math.cos(radian));
        // Screen y grows downward, so the sine term is subtracted and angles run counter-clockwise
        // from the positive x axis: 90 degrees with r 10 lands 10 pixels above the origin.
        float y = (float) (originY - r * Math.sin(radian));
        canvas.drawCircle(x, y, pointRadius, paint);
    }

    /**
     * 传入原点坐标，半径，角度，在圆周的某个角度画侧面扇形
     * @param originX
     * @param originY
     * @param r
     * @param sideAngle
     * @param sectorRadius
     * @param paint
     */
    public static void cicleSideArcDraw(Canvas canvas, int originX, int originY, float r, float sideAngle, float sectorRadius, Paint paint, float startAngle, float sweepAngle){
        double radian = sideAngle * Math.PI / 180;
        float x = (float) (originX + r * Math.cos(radian));
        float y = (float) (originY - r * Math.sin(radian));
        // The sector sits in a square of side 2 * sectorRadius centred on the edge point, and
        // useCenter true closes it into a pie slice.
        canvas.drawArc(new RectF(x - sectorRadius, y - sectorRadius, x + sectorRadius, y + sectorRadius), startAngle, sweepAngle, true, paint);
    }


}
