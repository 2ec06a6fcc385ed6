/*
 * Draws a score gauge: the score number and a status label centred in the view, over a 240-degree
 * track arc. When the score is above zero it also draws a second arc in the progress colour, whose
 * length is score/totalScore of the track. Sizes and colours are read from XML attributes in the
 * constructor. Either setScore overload stores new values and calls invalidate, so onDraw repaints
 * from the fields. The status label is a graded text when passScore is above zero and a pass/fail
 * text otherwise.
 */
package com.norrinix.ykt.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norrinix.R;

import edu.melvora.swant.baselib.util.UiUtil;
import edu.melvora.swant.util.CanvasUtil;

public class ScoreView extends View {
    boolean pass = false;
    float progressWidth;
    Paint paint;
    float infoTextSize;
    int infoTextColor;
    float scoreTextSize;
    int scoreTextColor;
    int height;
    int width;
    int score;
    /**
     * Kept as a float so that score / totalScore in onDraw is a fractional ratio rather than
     * integer division; for 60 of 100 the ratio is 0.6.
     */
    float totalScore;

    int maxColor;
    int progressColor;


    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    int passScore;

    public void setScore(int score, int passScore, int totalScore) {
        this.score = score;
        this.passScore = passScore;
        this.totalScore = totalScore;
        Log.i("score", score + "_" + passScore + "_" + totalScore);
        invalidate();
    }

    /**
     * Sets the pass flag but leaves passScore as it is, and onDraw shows the pass/fail label only
     * while passScore is zero or less.
     */
    public void setScore(int score, Boolean isPass, int totalScore) {
        this.score = score;
        this.pass = isPass;
        this.totalScore = totalScore;
        Log.i("score", score + "_" + passScore + "_" + totalScore);
        invalidate();
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreView);
        score = typeArray.getInt(R.styleable.ScoreView_score, 0);
        totalScore = typeArray.getInt(R.styleable.ScoreView_totalScore, 100);
        infoTextSize = typeArray.getDimension(R.styleable.ScoreView_infoTextSize, UiUtil.INSTANCE.sp2px(getContext(), 13));
        infoTextColor = typeArray.getColor(R.styleable.ScoreView_infoTextColor, 0xff303030);
        scoreTextSize = typeArray.getDimension(R.styleable.ScoreView_scoreTextSize, UiUtil.INSTANCE.sp2px(getContext(), 30));
        scoreTextColor = typeArray.getColor(R.styleable.ScoreView_scoreTextColor, 0xff303030);
        progressWidth = typeArray.getDimension(R.styleable.ScoreView_progressWidth, UiUtil.INSTANCE.dp2px(getContext(), 5));
        progressColor = typeArray.getColor(R.styleable.ScoreView_progressColor, 0xff0A93FF);
        // Unlike the other colours, the track colour is fixed here and is not read from the
        // attributes.
        maxColor = 0xffFD6262;
        typeArray.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rounds the canvas size down to an even number and takes 20 off, so a 301-pixel-wide
        // canvas gives 280; every centre, radius and bound below uses these values.
        width = (canvas.getWidth() / 2) * 2 - 20;
        height = (canvas.getHeight() / 2) * 2 - 20;
        paint.setTextSize(infoTextSize);
        paint.setColor(infoTextColor);
        // The same Paint is reused across draws, and the arcs below leave it with a shadow, STROKE
        // style and a stroke width, so these calls reset it before the text is drawn.
        paint.setShadowLayer(0, 0, 0, 0xff000000);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        if (passScore > 0)
            CanvasUtil.centerDraw(canvas, getScoreString(score, passScore), width / 2, height / 2 + scoreTextSize / 4 + infoTextSize, paint);
        else
            CanvasUtil.centerDraw(canvas, getScoreString(pass), width / 2, height / 2 + scoreTextSize / 4 + infoTextSize, paint);
        paint.setTextSize(scoreTextSize);
        paint.setColor(scoreTextColor);
        CanvasUtil.centerDraw(canvas, score + "", width / 2, height / 2 - paint.getTextSize() / 4, paint);

        paint.setColor(progressColor);
        paint.setShadowLayer(10, 10, 10, 0x33333333);

        paint.setColor(maxColor);
        CanvasUtil.cicleSideArcDraw(canvas, width / 2, height / 2, width / 2 - progressWidth / 2, -150, progressWidth / 2, paint, -30, 180);
        CanvasUtil.cicleSideArcDraw(canvas, width / 2, height / 2, width / 2 - progressWidth / 2, -30, progressWidth / 2, paint, 30, 180);
        paint.setStrokeWidth(progressWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The track arc starts at 150 degrees (clockwise from three o'clock) and sweeps 240
        // degrees through the top to end at 30 degrees. Its bounds are inset by half the stroke
        // width so the stroke fits inside the view.
        canvas.drawArc(new RectF(progressWidth / 2, progressWidth / 2, width - progressWidth / 2, height - progressWidth / 2), 150, 240, false, paint);

        if (score > 0) {
            paint.setColor(progressColor);
            paint.setStyle(Paint.Style.FILL);
            // Clears the shadow set for the track, so the progress arc is drawn without one.
            paint.setShadowLayer(0, 0, 0, 0xff000000);

            CanvasUtil.cicleSideArcDraw(canvas, width / 2, height / 2, width / 2 - progressWidth / 2, -150, progressWidth / 2, paint, -30, 180);
            // For a score of 60 out of 100 this gives -30 + 0.4 * 240 = 66, and -66 is passed as
            // well.
            float sweep = -30 + (1 - score / totalScore) * 240;
            CanvasUtil.cicleSideArcDraw(canvas, width / 2, height / 2, width / 2 - progressWidth / 2, sweep, progressWidth / 2, paint, -sweep, 180);

            paint.setStrokeWidth(progressWidth);
            paint.setStyle(Paint.Style.STROKE);
            // The sweep is the score's share of 240 degrees from the same 150-degree start, so 60
            // of 100 draws 144 degrees and a full score covers the whole track.
            canvas.drawArc(new RectF(progressWidth / 2, progressWidth / 2, width - progressWidth / 2, height - progressWidth / 2), 150, score / totalScore * 240, false, paint);
            paint.setStrokeWidth(0);
        }
    }

    /**
     * Results depend on check order. With passScore 60, a score of 59 gets the failing text, 70
     * the first text, 87 the 85–89 text and 95 the 90-and-above text. Because the 85–89 check runs
     * before the below-passScore check, a passScore of 95 still gives 87 the 85–89 text.
     */
    private String getScoreString(int score, int passScore) {
        if (score >= passScore && score < 85)
            return "及格";
        if (score >= 85 && score < 90)
            return "良好";
        if (score < passScore)
            return "未通过";
        if (score >= 90)
            return "优秀";
        return "";
    }

    private String getScoreString(boolean isPass) {
        if (isPass)
            return "通过";
        else
            return "未通过";
    }

}
