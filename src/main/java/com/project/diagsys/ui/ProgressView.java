/*
 * Draws an optional bitmap at its top-left corner and a five-segment wave along two-thirds of its
 * height that swings while an endless animator runs. The constructor decodes the bitmap from the
 * progressBitmap attribute. onMeasure keeps the width and height only from EXACTLY specs. Each
 * onLayout restarts a ValueAnimator that writes offsetY and invalidates, and onDraw builds the
 * wave from offsetY and the stored size. Detaching from the window cancels the animator.
 */
package com.project.diagsys.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.project.diagsys.R;

public class ProgressView extends View {
    /**
     * Stay 0 until an EXACTLY spec sets them, and keep their last EXACTLY values otherwise.
     */
    private int width;
    private int height;
    private int viewLeft;
    private int viewTop;
    private Bitmap bitmap;
    private float offsetY;
    private Paint mPaint;
    private ValueAnimator valueAnimator;

    /**
     * This constructor skips the attribute read, so bitmap stays null and only the wave is drawn.
     */
    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ProgressView(Context context, AttributeSet attr, int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    public ProgressView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        // Only progressBitmap is handled, as a drawable reference decoded into bitmap. Any other
        // index is ignored.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attr, R.styleable.ProgressView, 0, 0);
        int n = ta.getIndexCount();
        // Only attributes actually present in the set are visited.
        for (int i = 0; i < n; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case R.styleable.ProgressView_progressBitmap:
                    int resource = ta.getResourceId(index, 0);
                    //从资源id取出其对应的bitmap
                    bitmap = BitmapFactory.decodeResource(getResources(), resource);
                    break;
            }
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);//得到了宽度的详细模式
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);//得到了宽度的具体大小

        // Under AT_MOST or UNSPECIFIED the earlier value is kept, so wrap_content measures as 0
        // until an EXACTLY pass has occurred.
        if (specModeWidth == MeasureSpec.EXACTLY) {
            width = specSizeWidth;
        }
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY) {
            height = specSizeHeight;
        }
        // The stored fields are used directly, without padding or suggested minimum sizes.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewLeft = getLeft();
        viewTop = getTop();
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);//设置线条的样式
        mPaint.setTextSize(26);//设置字体大小
        // bitmap is null without the styled attribute; then only the line is drawn.
        if (bitmap != null) {
            Log.i("zt", "onLayout: 获取到的bitmap:" + bitmap.toString() + "bitmap.width:" + bitmap.getWidth() + "bitmap.height:" + bitmap.getHeight());
        }
        // The amplitude is fixed from width at this point, so a new width only takes effect
        // through another layout.
        startAnima();
    }

    private void startAnima() {
        // The offset goes linearly 0, +width/3, 0, -width/3, 0 over 4 s and restarts endlessly.
        // For example, width 600 peaks at ±200. Each layout replaces the previous animation.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(0, width / 3f, 0, -width / 3, 0);
        valueAnimator.setDuration(4000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the offset and schedules a redraw; onDraw reads it to bend the
                // wave.
                offsetY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A new one starts with the next layout after the view is attached again.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = 5;// 屏幕内水纹个数
        canvas.save();//保存画板状态
        //定义画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(26);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);// the canvas starts at the view's own corner
        }

        Path path = new Path();
        path.reset();
        // The wave starts at the left edge on the baseline at two-thirds of the height.
        path.moveTo(0, height * 2 / 3f);
        boolean isUp = true;
        // Integer division can leave a strip on the right without wave; for example, width 603
        // gives 120 px segments ending at x = 600.
        int quadWidth = width / count;//每段水纹的宽度
        for (int i = 0; i < count; i++) {
            if (isUp) {
                // The first control point sits on the baseline at the segment start, and the
                // second sits at the segment midpoint pushed by offsetY. For example, height 300
                // and offsetY 200 put it at y = 400 against a baseline of 200.
                path.cubicTo(quadWidth * i, height * 2 / 3f, quadWidth / 2f + quadWidth * i, offsetY + height * 2 / 3f, quadWidth * i + quadWidth, height * 2 / 3f);
            } else {
                // The opposite sign bends odd segments the other way, so neighbouring segments
                // mirror each other across the baseline.
                path.cubicTo(quadWidth * i, height * 2 / 3f, quadWidth / 2f + quadWidth * i, height * 2 / 3f - offsetY, quadWidth * i + quadWidth, height * 2 / 3f);
            }
            isUp = !isUp;//交替上半圆和下半圆
        }
        canvas.drawPath(path, paint);
        //将画板恢复保存的状态
        canvas.restore();
    }
}
