/*
 * Checks that ProgressLayout reads its spot-count attribute or falls back to 5, and how
 * SlideListView rows open and close when swiped. Each row has a menu 200 px wide, so a drag of
 * more than 100 px should leave the row open. swipe and touch build MotionEvent sequences 10 ms
 * apart at a row's vertical middle and dispatch them to the list. The row's state is read from
 * isOpen and from the left edge of its content child.
 */
package com.project.diagsys.ui;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.diagsys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutWidgetsTest {
    /**
     * Half of this width, 100 px, is the drag that decides whether a row opens.
     */
    private static final int MENU = 200;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void progressLayoutReadsSpotCountOrDefaultsToFive() {
        // An explicit count of 8 is read, and the count is 5 when the attribute is absent.
        assertEquals(8, new ProgressLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.DialogSpotCount, "8").build()).getSpotsCount());
        // The colour at index 0 must not be taken for the count.
        assertEquals(5, new ProgressLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.DialogSpotColor, "#ff0000").build()).getSpotsCount());
        assertEquals(5, new ProgressLayout(context).getSpotsCount());
    }

    @Test
    public void leftSwipePastHalfTheMenuOpensRowOtherwiseCloses() {
        SlideListView list = new SlideListView(context);
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return 3; }
            @Override public Object getItem(int i) { return i; }
            @Override public long getItemId(int i) { return i; }
            @Override public View getView(int i, View convert, ViewGroup parent) {
                SlideListView.SlideItem row = new SlideListView.SlideItem(context);
                TextView content = new TextView(context);
                content.setText("row " + i);
                View menu = new View(context);
                menu.setMinimumWidth(MENU);
                row.setContentView(content, menu);
                return row;
            }
        });
        // Measuring and laying out the list is what creates the rows read below as children.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        SlideListView.SlideItem row0 = (SlideListView.SlideItem) list.getChildAt(0);
        SlideListView.SlideItem row1 = (SlideListView.SlideItem) list.getChildAt(1);

        // The drag ends at 400 - 100 + 10 = 310, which is 90 px and under half the menu.
        swipe(list, row0, 400, 400 - MENU / 2 + 10);    // 90 px: under half, stays closed
        assertFalse(row0.isOpen());

        swipe(list, row0, 400, 400 - 150);              // 150 px: opens
        assertTrue(row0.isOpen());
        // The content's left equals the 150 px drag, not the full menu width.
        assertEquals(-150, row0.getChildAt(0).getLeft()); // the drag moved the content
        assertFalse(row1.isOpen());

        // A touch on another row while a menu is open closes that menu.
        swipe(list, row1, 400, 400 - 150);
        assertFalse(row0.isOpen());
        assertFalse(row1.isOpen());

        // A row tapped, then a swipe below the rows: no row slides.
        int left = row0.getChildAt(0).getLeft();
        // Down and up at the same x with no move in between is a tap.
        touch(list, middle(row0), 400, 400);
        // y 700 lies below the three rows, and row0's content must stay where it was.
        touch(list, 700, 400, 390, 250, 250);
        assertFalse(row0.isOpen());
        assertEquals(left, row0.getChildAt(0).getLeft());
    }

    /** Down, a small move that marks the gesture horizontal, a move to toX, up at toX. */
    private static void swipe(SlideListView list, View row, float fromX, float toX) {
        touch(list, middle(row), fromX, fromX - 10, toX, toX);
    }

    private static float middle(View row) {
        return (row.getTop() + row.getBottom()) / 2f;
    }

    /** Down at the first x, moves through the others, up at the last, all at height y. */
    private static void touch(SlideListView list, float y, float... xs) {
        // All events share one down time t, and each event time is 10 ms later than the one
        // before.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is the down and the last is the up; with exactly two values there is no
            // move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0);
            list.dispatchTouchEvent(ev);
            // Each event is recycled after dispatch, which returns it to MotionEvent's pool.
            ev.recycle();
        }
    }
}
