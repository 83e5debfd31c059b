/*
 * Keeps the progress as a plain int and asks for a redraw on each change. The setter does no range
 * check, so values outside 0 to 100 are stored as given.
 */
package com.project.diagsys.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that carries a progress from 0 to 100, the state ui/StateManager saves and reapplies.
 */
public class CircularProgressButton extends Button {
    private int mProgress;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // invalidate only schedules a redraw; drawing then reads the new mProgress.
        invalidate();
    }
}
