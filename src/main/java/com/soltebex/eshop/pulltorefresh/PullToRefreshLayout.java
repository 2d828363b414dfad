/*
 * Turns vertical drags on the first Pullable child into pull-to-refresh and pull-to-load gestures.
 * onInterceptTouchEvent takes over only after the finger passes the touch slop in a direction the
 * child allows. onTouchEvent then tracks mPullDistance, shifting the child and showing the
 * matching tip. A release beyond the threshold enters REFRESHING or LOADING and calls the
 * listener; a shorter release snaps the child back. In either busy state no new pull starts until
 * refreshFinish returns the layout to INIT.
 */
package com.soltebex.eshop.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltebex.eshop.pulltorefresh.view.Pullable;

/**
 * 下拉刷新、上拉加载的容器：一个 RelativeLayout，里面放一个实现 Pullable 的控件。
 * 拉过一定距离松手，下拉调用 onRefresh，上拉调用 onLoadMore，
 * 之后调用 refreshFinish 收起。拉动时内容整体下移/上移，露出一行提示文字。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;
	private static final int LOADING = 3;

	private OnRefreshListener mListener;
	private int mState = INIT;
	private View mPullableView;
	private final TextView mHeadText;
	private final TextView mFootText;
	private final int mTouchSlop;
	/**
	 * 60dp in pixels, used both as the release distance and as the height of each tip view. For
	 * example, at density 2.0 it is 120px, so a finger drag of 240px, halved to 120, is enough.
	 */
	private final int mThreshold;
	/**
	 * Y of the gesture start. It is reset to the current point when pulling begins, so the pull
	 * distance starts at zero instead of jumping by the slop.
	 */
	private float mDownY;
	// 正数：下拉距离；负数：上拉距离
	private float mPullDistance = 0;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mHeadText = makeTipView();
		mFootText = makeTipView();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				// Only the first Pullable child is moved and queried.
				mPullableView = getChildAt(i);
				break;
			}
		}
		LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold);
		headParams.addRule(ALIGN_PARENT_TOP);
		// Both tips go in at index 0, so they are drawn before the child and show only in the gap
		// the shifted child leaves.
		addView(mHeadText, 0, headParams);
		LayoutParams footParams = new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold);
		footParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mFootText, 0, footParams);
	}

	private TextView makeTipView() {
		TextView tip = new TextView(getContext());
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.parseColor("#666666"));
		tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tip.setVisibility(View.INVISIBLE);
		return tip;
	}

	// 拉过触摸阈值且控件已到顶（下拉）或到底（上拉）时开始拉动
	private boolean startPulling(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		Pullable pullable = (Pullable) mPullableView;
		// A pull down needs the child at its top and a pull up needs it at its bottom; any
		// movement within the slop leaves the gesture to the child.
		if ((dy > mTouchSlop && pullable.canPullDown()) || (dy < -mTouchSlop && pullable.canPullUp())) {
			mState = PULLING;
			mDownY = ev.getY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While busy, events pass to the child, and onTouchEvent swallows whatever the child
		// leaves unconsumed.
		if (mState == REFRESHING || mState == LOADING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Each new finger-down starts from INIT.
			mState = INIT;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child: the child gets
			// ACTION_CANCEL and the following moves go to onTouchEvent.
			return startPulling(ev);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == REFRESHING || mState == LOADING) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claiming the down lets this layout receive the moves of a touch the child did not
			// consume.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState != PULLING) {
				// Reached only for touches the child left unconsumed, so a pull can still start
				// here.
				startPulling(ev);
				return true;
			}
			// 拉动有阻力：移动距离的一半
			setPullDistance((ev.getY() - mDownY) / 2);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == PULLING) {
				// For example, with a 120px threshold a pull of 130 refreshes, 80 snaps back and
				// -125 loads more.
				if (mPullDistance >= mThreshold) {
					mState = REFRESHING;
					// Parks the child exactly one threshold down, which keeps the head tip, also
					// one threshold tall, fully visible while waiting.
					setPullDistance(mThreshold);
					mHeadText.setText("正在刷新...");
					if (mListener != null) {
						// Called on the UI thread inside the touch event; the layout stays in
						// REFRESHING until refreshFinish is called.
						mListener.onRefresh(this);
					}
				} else if (mPullDistance <= -mThreshold) {
					mState = LOADING;
					setPullDistance(-mThreshold);
					mFootText.setText("正在加载...");
					if (mListener != null) {
						mListener.onLoadMore(this);
					}
				} else {
					mState = INIT;
					setPullDistance(0);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * The one place that moves the child and switches the tips. Only the child's translation
	 * changes, not its layout.
	 */
	private void setPullDistance(float distance) {
		mPullDistance = distance;
		if (mPullableView != null) {
			mPullableView.setTranslationY(distance);
		}
		mHeadText.setVisibility(distance > 0 ? View.VISIBLE : View.INVISIBLE);
		mFootText.setVisibility(distance < 0 ? View.VISIBLE : View.INVISIBLE);
		// The texts change only while PULLING; in the busy states the release handler sets its own
		// text.
		if (mState == PULLING) {
			mHeadText.setText(distance >= mThreshold ? "释放立即刷新" : "下拉刷新");
			mFootText.setText(distance <= -mThreshold ? "释放立即加载" : "上拉加载更多");
		}
	}

	/**
	 * 结束刷新或加载，收起提示。
	 *
	 * @param refreshResult 0 表示成功
	 */
	public void refreshFinish(int refreshResult) {
		// Resets to INIT before moving the child, so the tips hide and the next drag can start.
		mState = INIT;
		setPullDistance(0);
	}
}
