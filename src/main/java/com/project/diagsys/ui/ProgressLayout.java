/*
 * A FrameLayout that reads a dot count from the Dialog styleable's DialogSpotCount attribute at
 * construction and exposes it through getSpotsCount. Each constructor reaches init, directly or by
 * chaining, so spotsCount is set before any caller can read it.
 */
package com.project.diagsys.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.project.diagsys.R;

public class ProgressLayout extends FrameLayout {
    /**
     * 默认圆点的数量
     */
    private static final int DEFAULT_COUNT = 5;
    /**
     * 圆点的数量
     */
    private int spotsCount;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With no explicit style resource, 0 is passed so only the attributes and defStyleAttr are
        // consulted.
        init(attrs, defStyleAttr, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 从属性中读取并设置spotsCount
     */
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads the Dialog styleable's spot count. DEFAULT_COUNT applies when that attribute is
        // absent.
        final TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Dialog, defStyleAttr, defStyleRes);
        spotsCount = arr.getInt(R.styleable.Dialog_DialogSpotCount, DEFAULT_COUNT);

        // The TypedArray is recycled only after the count has been copied out of it.
        arr.recycle();
    }

    /**
     * 返回spotsCount
     *
     * @return spotsCount
     */
    public int getSpotsCount() {
        return spotsCount;
    }
}
