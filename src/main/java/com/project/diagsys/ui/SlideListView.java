/*
 * A ListView whose rows, when they are SlideItem views, can be dragged left to reveal a menu view
 * placed beside the row's content. On each gesture the list decides from the first few pixels of
 * movement whether the drag is horizontal or vertical. Horizontal gestures go to the touched row's
 * onSwipe, and the list does not scroll during them. SlideItem lays out its two children itself
 * and animates opening and closing with two Scrollers. mTouchView and mTouchPosition last beyond
 * one gesture, so a later touch can close a row left open.
 */
package com.project.diagsys.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

public class SlideListView extends ListView {

	/**
	 * The state stays NONE until movement passes a threshold. X locks the gesture to the row
	 * swipe, and Y leaves it to normal list scrolling.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;
	/**
	 * Both thresholds are pixel distances from the down point. Vertical is tested first, so a move
	 * 6 px down and 10 px across becomes Y.
	 */
	private static final int MAX_Y = 5;
	private static final int MAX_X = 3;

	/**
	 * This is the adapter position of the row under the last down. It is set to -1 after a swipe
	 * ends with the row closed.
	 */
	public int mTouchPosition;
	/**
	 * This is the row receiving swipe events. While it is null, every non-down event goes straight
	 * to ListView.
	 */
	private SlideItem mTouchView = null;

	private float mDownX;
	private float mDownY;
	private int mTouchState;

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int oldPos = mTouchPosition;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;

			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

			// A new down on the same open row continues as a horizontal drag. It returns true so
			// the list does not start a scroll or click.
			if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
				mTouchState = TOUCH_STATE_X;
				mTouchView.onSwipe(ev);
				return true;
			}

			// getChildAt takes an index among visible children, hence the offset. pointToPosition
			// gives -1 on empty space, which yields a null view.
			View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

			// A down anywhere while a different row is open only closes that row. This gesture
			// then cannot start a new swipe.
			if (mTouchView != null && mTouchView.isOpen()) {
				mTouchView.smoothCloseMenu();
				mTouchView = null;
				return super.onTouchEvent(ev);
			}
			if (view instanceof SlideItem) {
				mTouchView = (SlideItem) view;
			} else {
				// Empty space or a plain row: a row touched before must not slide now.
				mTouchView = null;
			}
			if (mTouchView != null) {
				// The row needs the down event to record its starting x.
				mTouchView.onSwipe(ev);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs((ev.getY() - mDownY));
			float dx = Math.abs((ev.getX() - mDownX));
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				return true;
			} else if (mTouchState == TOUCH_STATE_NONE) {
				if (Math.abs(dy) > MAX_Y) {
					mTouchState = TOUCH_STATE_Y;
				} else if (dx > MAX_X) {
					mTouchState = TOUCH_STATE_X;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
					// A row that snapped closed is forgotten, so the next gesture starts fresh.
					if (!mTouchView.isOpen()) {
						mTouchPosition = -1;
						mTouchView = null;
					}
				}
				// ListView receives a cancel instead of the release, so it ends its own gesture
				// tracking without treating the swipe as a tap on the item.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Holds a content view that fills the row and a menu view laid out just past its right edge.
	 * Dragging shifts both left by at most the menu width.
	 */
	public static class SlideItem extends LinearLayout {

		private static final int STATE_CLOSE = 0;
		private static final int STATE_OPEN = 1;
		private View contentView = null;
		private View menuView = null;
		private Scroller mOpenScroller;
		private Scroller mCloseScroller;
		private int mBaseX;
		/**
		 * The state changes when an animation starts, not when it ends, so isOpen is already true
		 * while opening.
		 */
		private int state = STATE_CLOSE;

		private int downX;

		public SlideItem(Context context) {
			super(context);
		}
		
		public SlideItem (Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public SlideItem (Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		/**
		 * Creates the scrollers and adds both children. It must run before any swipe, scroll or
		 * layout call that uses them.
		 */
		public void setContentView(View contentView, View menuView) {
			this.contentView = contentView;
			this.menuView = menuView;
			mCloseScroller = new Scroller(getContext());
			mOpenScroller = new Scroller(getContext());
			initView();
		}

		private void initView() {
			LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(contentParams);
			// Padding values here are raw pixels.
			contentView.setPadding(10, 10, 10, 10);
			menuView.setLayoutParams(menuParams);
			
			addView(contentView);
			addView(menuView);
		}

		public boolean isOpen() {
			return state == STATE_OPEN;
		}

		public boolean onSwipe(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// deltaX is the leftward drag. When the row is already open, the menu width is
				// added. For example, with a 200 px menu, a 50 px drag to the right gives -50+200
				// = 150 px of shift.
				int deltaX = (int) (downX - event.getX());
				if (state == STATE_OPEN) {
					deltaX += menuView.getWidth();
				}
				move(deltaX);
				break;
			case MotionEvent.ACTION_UP:
				// Only this gesture's drag counts. With a 200 px menu, a 120 px drag left opens
				// the row, while 80 px closes it and returns false.
				if (downX - event.getX() > (menuView.getWidth() / 2)) {
					smoothOpenMenu();
				} else {
					smoothCloseMenu();
					return false;
				}
				break;
			}
			return true;
		}

		@Override
		public void computeScroll() {
			if (state == STATE_OPEN) {
				if (mOpenScroller.computeScrollOffset()) {
					move(mOpenScroller.getCurrX());
					postInvalidate();
				}
			} else {
				if (mCloseScroller.computeScrollOffset()) {
					// The close scroller runs from 0 up to mBaseX, so the shift counts down from
					// mBaseX to 0.
					move(mBaseX - mCloseScroller.getCurrX());
					postInvalidate();
				}
			}
		}

		/**
		 * distance is how far the content is shifted left, clamped to the range 0 to the menu
		 * width. The menu follows directly to the right of the content.
		 */
		private void move(int distance) {
			if (distance > menuView.getWidth()) {
				distance = menuView.getWidth();
			}
			if (distance < 0) {
				distance = 0;
			}
			contentView.layout(-distance, contentView.getTop(), contentView.getWidth() - distance, getMeasuredHeight());

			menuView.layout(contentView.getWidth() - distance, menuView.getTop(), contentView.getWidth() + menuView.getWidth() - distance,
					menuView.getBottom());
		}

		public void smoothCloseMenu() {
			state = STATE_CLOSE;
			// The current leftward shift is read back from the content's left edge.
			mBaseX = -contentView.getLeft();
			mCloseScroller.startScroll(0, 0, mBaseX, 0, 350);
			postInvalidate();
		}

		public void smoothOpenMenu() {
			state = STATE_OPEN;
			// Starts from the current shift and adds a full menu width; move clamps the overshoot.
			// For example, a 50 px shift with a 200 px menu runs 50→250 but stops at 200.
			mOpenScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0, 350);
			postInvalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (menuView != null) {
				// The menu is measured at its natural width and exactly the row's height.
				menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		}

		@Override
		protected void onLayout(boolean flag, int l, int t, int r, int b) {
			// Places the content at x 0 and the menu just past the right edge, which is the closed
			// position.
			if (contentView != null) {
				contentView.layout(0, 0, getMeasuredWidth(), contentView.getMeasuredHeight());
			}
			if (menuView != null) {
				menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
			}
		}
	}

	public int getmTouchPosition() {
		return mTouchPosition;
	}
}
