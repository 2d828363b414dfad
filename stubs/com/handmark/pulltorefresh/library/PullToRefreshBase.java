// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh
// library, not served by any registry here): a small working replacement with only the members the
// app calls. A vertical LinearLayout around the refreshable view. A vertical drag that starts with
// the view at its top (or bottom) and goes past a threshold calls the listener when released;
// pullDown()/pullUp() do the same directly. A one-line text shows the state until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.BOTH;
	private boolean mShowIndicator = true;
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private final int mTouchSlop;
	private final int mThreshold;
	private float mDownY;
	private boolean mDragging = false;
	private int mDragDirection = 0;
	/** Shown above the refreshable view's content while pulling down or refreshing. */
	protected final TextView mHeaderText;
	/** Shown below the refreshable view while pulling up or loading. */
	protected final TextView mFooterText;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		mHeaderText = makeStateText(context);
		mFooterText = makeStateText(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(mRefreshableView);
	}

	private TextView makeStateText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.parseColor("#666666"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		text.setPadding(0, pad, 0, pad);
		text.setVisibility(View.GONE);
		return text;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the refreshable view (and the two state texts) into this layout. */
	protected abstract void addRefreshableView(T refreshableView);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public void setShowIndicator(boolean showIndicator) {
		mShowIndicator = showIndicator;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** What a pull down released past the threshold does: shows the state and calls the listener. */
	public void pullDown() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showState(mHeaderText, "正在刷新...");
		if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** What a pull up released past the threshold does: shows the state and calls the listener. */
	public void pullUp() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showState(mFooterText, "正在加载...");
		if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullUpToRefresh(this);
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
		mFooterText.setVisibility(View.GONE);
	}

	private void showState(TextView view, String text) {
		view.setText(text);
		view.setVisibility(View.VISIBLE);
	}

	private int directionOf(float dy) {
		if (dy > mTouchSlop && isReadyForPullStart()) {
			return 1;
		}
		if (dy < -mTouchSlop && isReadyForPullEnd()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				mDragDirection = directionOf(ev.getY() - mDownY);
				mDragging = mDragDirection != 0;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE: {
			float dy = ev.getY() - mDownY;
			if (!mDragging) {
				mDragDirection = directionOf(dy);
				mDragging = mDragDirection != 0;
			}
			if (mDragging && mDragDirection > 0) {
				showState(mHeaderText, dy / 2 >= mThreshold ? "松开刷新" : "下拉刷新");
			} else if (mDragging) {
				showState(mFooterText, -dy / 2 >= mThreshold ? "松开加载" : "上拉加载");
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			float dy = ev.getY() - mDownY;
			boolean wasDragging = mDragging;
			mDragging = false;
			mHeaderText.setVisibility(View.GONE);
			mFooterText.setVisibility(View.GONE);
			if (wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (mDragDirection > 0 && dy / 2 >= mThreshold) {
					pullDown();
				} else if (mDragDirection < 0 && -dy / 2 >= mThreshold) {
					pullUp();
				}
			}
			return true;
		}
		default:
			return true;
		}
	}
}
