/*
 * State lives in mOffset, the content's leftward shift clamped to the menu's measured width, and
 * in mState, which is SLIDING while a finger drags. A move past the touch slop that is mostly
 * horizontal is intercepted, and its deltas are fed into setOffset. On release, a fast fling or
 * the half-width rule picks open or close. Layout re-applies the offset that matches the settled
 * state, and open and close report start and end events to the listener.
 */
package com.soltebex.eshop.view.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 可侧滑的列表行：第一个子控件是藏在后面、靠右摆放的按钮区，第二个子控件是盖在上面的内容区。
 * 水平拖动或快速滑动内容区把它向左移开，露出按钮；反方向则合上。
 * 此简化实现不做动画，open()/close() 直接到位。
 */
public class SlideItemLayout extends FrameLayout implements ISlideLayout {

	public enum SlidingType {
		OPEN, CLOSE, SLIDING
	}

	private View mMenuView;
	private View mContentView;
	private int mOffset = 0;
	private SlidingType mState = SlidingType.CLOSE;
	private OnSlidingItemListener mListener;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging = false;
	private VelocityTracker mVelocityTracker;

	public SlideItemLayout(Context context) {
		this(context, null);
	}

	public SlideItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// This threshold is four times the platform's minimum fling velocity, so only a deliberate
		// flick decides the outcome; slower releases use the half-width rule.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnSlidingItemListener(OnSlidingItemListener listener) {
		mListener = listener;
	}

	public View getContentView() {
		if (mContentView == null) {
			// Children are cached by index on first use: the content must be child 1 and the menu
			// child 0.
			mContentView = getChildAt(1);
		}
		return mContentView;
	}

	private View getMenuView() {
		if (mMenuView == null) {
			mMenuView = getChildAt(0);
		}
		return mMenuView;
	}

	private int getMenuWidth() {
		View menu = getMenuView();
		// The width is 0 before the first measure, so an early open() clamps the offset to 0 until
		// onLayout re-applies it.
		return menu == null ? 0 : menu.getMeasuredWidth();
	}

	@Override
	public SlidingType getCurrentSate() {
		return mState;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View menu = getMenuView();
		if (menu != null) {
			int width = getWidth();
			menu.layout(width - menu.getMeasuredWidth(), menu.getTop(), width, menu.getBottom());
		}
		// SLIDING is left untouched, so a relayout during a drag does not snap the content.
		if (mState == SlidingType.OPEN) {
			setOffset(getMenuWidth());
		} else if (mState == SlidingType.CLOSE) {
			setOffset(0);
		}
	}

	private void setOffset(int offset) {
		// The offset is clamped to 0 through the menu width. With a 120px menu, 150 becomes 120
		// and -10 becomes 0.
		int max = getMenuWidth();
		if (offset > max) {
			offset = max;
		}
		if (offset < 0) {
			offset = 0;
		}
		mOffset = offset;
		View content = getContentView();
		if (content != null) {
			content.setTranslationX(-offset);
		}
		View menu = getMenuView();
		if (menu != null) {
			// The menu is INVISIBLE only when the row is settled in CLOSE at offset 0.
			menu.setVisibility(offset > 0 || mState != SlidingType.CLOSE ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void open() {
		// onStartOpen is sent only when opening from CLOSE; a drag already sent it in startDrag.
		if (mState == SlidingType.CLOSE && mListener != null) {
			mListener.onStartOpen(this);
		}
		mState = SlidingType.OPEN;
		setOffset(getMenuWidth());
		if (mListener != null) {
			mListener.onOpen(this);
		}
	}

	@Override
	public void close() {
		close(true, true);
	}

	/**
	 * @param smooth 是否平滑合上（此简化实现总是直接合上）
	 * @param notify 是否通知监听者
	 */
	public void close(boolean smooth, boolean notify) {
		if (mState == SlidingType.CLOSE && mOffset == 0) {
			return;
		}
		// onStartClose is sent only from OPEN. close(smooth, false) still resets the state and
		// offset but tells no listener.
		if (notify && mState == SlidingType.OPEN && mListener != null) {
			mListener.onStartClose(this);
		}
		mState = SlidingType.CLOSE;
		setOffset(0);
		if (notify && mListener != null) {
			mListener.onClose(this);
		}
	}

	private void startDrag() {
		mDragging = true;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		if (mListener != null) {
			if (mState == SlidingType.CLOSE) {
				mListener.onStartOpen(this);
			} else if (mState == SlidingType.OPEN) {
				mListener.onStartClose(this);
			}
		}
		// The SLIDING state also lets a later open() or close() skip a second start event.
		mState = SlidingType.SLIDING;
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A move counts as horizontal when it is past the slop and longer on x than on y. A move
		// of 20px right and 30px down stays with the children and parent.
		return dx > mTouchSlop && dx > dy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isHorizontalDrag(ev)) {
				startDrag();
				// mLastX is reset so the distance spent crossing the slop is not applied as a jump
				// on the first drag step.
				mLastX = ev.getX();
			}
			break;
		default:
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent and the children
		// get a cancel.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Each gesture gets its own tracker, which is recycled on up or cancel, including a plain
		// tap.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isHorizontalDrag(ev)) {
				startDrag();
			}
			if (mDragging) {
				// A leftward move grows the offset: from offset 40, a move from x 300 to 280 gives
				// 60.
				setOffset(mOffset - (int) (ev.getX() - mLastX));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				mDragging = false;
				// A fast left or right fling decides the outcome whatever the offset. Otherwise
				// the row opens only past half the menu, so 61 of 120 opens and 60 closes.
				if (vx < -mMinFlingVelocity) {
					open();
				} else if (vx > mMinFlingVelocity) {
					close();
				} else if (mOffset > getMenuWidth() / 2) {
					open();
				} else {
					close();
				}
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
