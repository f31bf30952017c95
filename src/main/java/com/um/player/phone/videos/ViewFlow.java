/*
 * Lays the children out in a row and scrolls this group horizontally to show one at a time. A
 * Scroller animates each snap, and computeScroll applies it frame by frame. Touch handling takes
 * over a drag only when it is clearly horizontal, follows the finger, then on release snaps to the
 * neighbouring page. After a snap, mCurrentScreen and the public mOnClick hold the same index.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Horizontal pager of the main screen: one child per adapter item, laid side by side. The first
 * page is narrower by the left offset, so the next page still shows beside it. A horizontal drag
 * or snapToScreen switches pages; the listener hears each switch.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/** The page on screen, kept by the owner too. */
	public int mOnClick = 0;

	private Adapter mAdapter;
	private ViewSwitchListener mListener;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private int mOffsetLeft;
	private boolean mChildrenTouched;
	private int mCurrentScreen;
	private float mLastX, mDownX, mDownY;
	private boolean mDragging;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		requestLayout();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	public void setOffsetLeft(int offset) {
		mOffsetLeft = offset;
		requestLayout();
	}

	/** While children take the touches, a drag does not switch pages. */
	public void setChildrenTouched(boolean touched) {
		mChildrenTouched = touched;
	}

	private int pageWidth(int index, int width) {
		// With width 720 and an offset of 100, page 0 is 620 wide and page 1 starts at 620. A
		// single page keeps the full width.
		return index == 0 && getChildCount() > 1 ? width - mOffsetLeft : width;
	}

	private int pageLeft(int index) {
		int left = 0;
		for (int i = 0; i < index; i++)
			left += pageWidth(i, getWidth());
		return left;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth(i, width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Keeps the current page in view after a resize, but leaves a running snap animation
		// alone.
		if (mScroller.isFinished())
			scrollTo(pageLeft(mCurrentScreen), 0);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps out-of-range targets; e.g. -1 from a swipe on the first page becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mOnClick = whichScreen;
		mCurrentScreen = whichScreen;
		int delta = pageLeft(whichScreen) - getScrollX();
		// The duration is half a millisecond per pixel; e.g. a 620-pixel jump takes 310 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) / 2);
		invalidate();
		// The listener hears at once, before the animation ends, and also when the page did not
		// change.
		if (mListener != null && getChildCount() > whichScreen)
			mListener.onSwitched(getChildAt(whichScreen), whichScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// A drag is taken only past the touch slop and only when it is more horizontal than
			// vertical. While children hold the touches, a drag is never taken.
			if (!mChildrenTouched && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))
				mDragging = true;
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int max = pageLeft(getChildCount() - 1);
			int x = (int) (getScrollX() + mLastX - ev.getX());
			// Follows the finger, clamped between the first page and the left edge of the last
			// page.
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = mCurrentScreen;
			// Direction is judged by the total distance since the press: more than the slop to the
			// right goes back a page, and more than the slop to the left goes on one.
			if (ev.getX() - mDownX > mTouchSlop)
				target = mCurrentScreen - 1;
			else if (mDownX - ev.getX() > mTouchSlop)
				target = mCurrentScreen + 1;
			mDragging = false;
			snapToScreen(target);
			break;
		default:
			break;
		}
		return true;
	}
}
