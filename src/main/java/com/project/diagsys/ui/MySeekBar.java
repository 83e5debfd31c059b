/*
 * Draws a 0–200 scale as a nine-patch background track, with a nine-patch foreground over the test
 * range. Fixed labels and two black ticks mark the reference values 85 and 135. onMeasure decodes
 * both bitmaps and caches the padding origin and measured size, so onDraw depends on a measure
 * pass having run first. setData replaces the test range and invalidates, which redraws only the
 * foreground span.
 */
package com.project.diagsys.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.project.diagsys.R;

public class MySeekBar extends View {
    /**
     * Fixed reference values, positioned by the same 0–200 scaling as the test range.
     */
    private float low = 85;
    private float high = 135;
    private float left;
    private float top;
    private float w;
    private float h;
    private Bitmap bitmapbg;
    private Bitmap bitmapfg;
    /**
     * Horizontal inset on each side: scale value 0 sits at left + padding and 200 at left + w −
     * padding.
     */
    private float padding = 50;
    /**
     * Default test range, shown until setData replaces it.
     */
    private float testlow = 45;
    private float testhigh = 127;
    public MySeekBar(Context context) {
        this(context,null);
    }
    public MySeekBar(Context context, AttributeSet set) {
        super(context,set);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        left = this.getPaddingLeft();
        top = this.getPaddingTop();
        // Both bitmaps are decoded again on every measure pass.
        bitmapbg = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg_white);
        bitmapfg = BitmapFactory.decodeResource(getResources(), R.drawable.progress_fg_new);
        //按所要求的长宽设置宽和高
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Whatever the mode, the bar fills the size measured for it: the spec's size when EXACTLY,
        // what the parent allows for wrap_content.
        w = getMeasuredWidth();
        h = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);//去锯齿
        paint.setColor(Color.GRAY);
        paint.setTextSize(14);//设置字体大小
        paint.setStyle(Paint.Style.FILL);//填充绘制

        // The background track fills the upper half of the height between the two padded ends.
        Rect rectbg = new Rect((int) ((left + padding)), (int) top, (int) (left + w - padding), (int) (top + h * 0.5));
        drawNinePath(canvas, bitmapbg, rectbg);

        // Value-to-pixel offset from the scale's zero point; for example, w 1000 gives a 900 px
        // track, so 85 maps to 85/200 × 900 = 382.5.
        float lowi = (low / 200) * (w - 2 * padding);
        float highi = ((high / 200) * (w - 2 * padding));
        float testlowi = (testlow / 200) * (w - 2 * padding);
        float testhighi = ((testhigh / 200) * (w - 2 * padding));
        paint.setColor(Color.GREEN);

        // The left edge is left + testlowi + 40, 10 px before the scaled test low; the right edge
        // runs 13 px past the scaled test high.
        Rect rectfg = new Rect((int) (testlowi + 40 + left), (int) top, (int) (left + testhighi + padding + 13), (int) (top + h * 0.5));
        drawNinePath(canvas, bitmapfg, rectfg);

        paint.setColor(Color.GRAY);
        paint.setTextSize(50);
        paint.setTextAlign(Paint.Align.CENTER);//文字居中对齐
        // Baselines at 70% of the height place the labels below the track.
        canvas.drawText("0", left + padding, (float) (top + h * 0.7), paint);
        canvas.drawText("200", left + w - padding, (float) (top + h * 0.7), paint);
        canvas.drawText("85", padding + lowi + left, (float) (top + h * 0.7), paint);
        canvas.drawText("135", left + highi + padding, (float) (top + h * 0.7), paint);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6);
        // Ticks run from the top to 30% of the height, over the track, at the same x positions as
        // the 85 and 135 labels.
        canvas.drawLine(padding + lowi + left, top, padding + lowi + left, (float) (top + h * 0.3), paint);
        canvas.drawLine(left + highi + padding, top, left + highi + padding, (float) (top + h * 0.3), paint);
    }

    public void setData(float testlow, float testhigh) {
        this.testlow = testlow;
        this.testhigh = testhigh;
        invalidate();
    }

    /**
     * Builds a NinePatch from the bitmap's own chunk, so the stretchable regions come from the
     * resource, and stretches it into dest.
     */
    public void drawNinePath(Canvas canvas, Bitmap bitmap, Rect dest) {
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatch patch = new NinePatch(bitmap, chunk, null);
        patch.draw(canvas, dest);
    }
}
