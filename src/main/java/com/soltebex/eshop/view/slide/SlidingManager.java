/*
 * The class hands out one shared listener. A row that starts opening is added to a set after every
 * other row in the set is closed, and onClose removes it again.
 */
package com.soltebex.eshop.view.slide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 同一列表里只让一行处于打开状态：一行开始打开时，先合上其他打开的行。
 */
public class SlidingManager {
	private final Set<SlideItemLayout> mUnClosedLayouts = new HashSet<SlideItemLayout>();

	private final OnSlidingItemListener mOnSlidingItemListener = new OnSlidingItemListener() {
		@Override
		public void onStartOpen(SlideItemLayout layout) {
			closeOthers(layout);
			mUnClosedLayouts.add(layout);
		}

		@Override
		public void onOpen(SlideItemLayout layout) {
			mUnClosedLayouts.add(layout);
		}

		@Override
		public void onStartClose(SlideItemLayout layout) {
		}

		@Override
		public void onClose(SlideItemLayout layout) {
			mUnClosedLayouts.remove(layout);
		}
	};

	public OnSlidingItemListener getOnSlidingItemListener() {
		return mOnSlidingItemListener;
	}

	private void closeOthers(SlideItemLayout current) {
		// The loop iterates over a copy because each close() calls onClose, which removes from the
		// set during the loop.
		for (SlideItemLayout layout : new ArrayList<SlideItemLayout>(mUnClosedLayouts)) {
			if (layout != current) {
				layout.close();
			}
		}
	}

	public void closeAllLayout() {
		for (SlideItemLayout layout : new ArrayList<SlideItemLayout>(mUnClosedLayouts)) {
			layout.close();
		}
		// clear() also drops rows whose close() returned early and so never reported onClose.
		mUnClosedLayouts.clear();
	}
}
