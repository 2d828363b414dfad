/*
 * ScrollView that tells PullToRefreshLayout whether it is scrolled to its top or bottom edge.
 */
package com.soltebex.eshop.pulltorefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的 ScrollView：滚到顶才可下拉，滚到底才可上拉。
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		// With no content, pulling up is allowed; scrollY is 0, so pulling down is allowed too.
		if (getChildCount() == 0) {
			return true;
		}
		// The bottom is reached once the offset covers the content beyond the viewport: for a
		// 1500px child in a 1000px view, that is an offset of 500 or more. Content shorter than
		// the view gives a negative bound, so pulling up is then always allowed.
		return getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
