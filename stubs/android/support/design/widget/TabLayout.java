// Stand-in for android.support.design.widget.TabLayout (support design library, not served by any
// registry here): a small working replacement with only the members MyOrderActivity calls. A
// horizontal row of equal-width text tabs built from the ViewPager adapter's page titles
// (setTabMode changes nothing: the tabs are always fixed); clicking a tab selects it (the listener
// given to setOnTabSelectedListener replaces the one that setupWithViewPager installs, which only
// moves the pager), and a page change selects its tab.
package android.support.design.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
	public static final int MODE_FIXED = 1;

	public interface OnTabSelectedListener {
		void onTabSelected(Tab tab);

		void onTabUnselected(Tab tab);

		void onTabReselected(Tab tab);
	}

	public static final class Tab {
		private final int mPosition;
		private final TextView mView;

		Tab(int position, TextView view) {
			mPosition = position;
			mView = view;
		}

		public int getPosition() {
			return mPosition;
		}
	}

	private static final int COLOR_SELECTED_TEXT = Color.parseColor("#E53935");
	private static final int COLOR_SELECTED_BG = Color.parseColor("#FFEBEE");
	private static final int COLOR_NORMAL_TEXT = Color.parseColor("#333333");
	private static final int COLOR_NORMAL_BG = Color.WHITE;

	private final List<Tab> mTabs = new ArrayList<Tab>();
	private Tab mSelectedTab;
	private OnTabSelectedListener mListener;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;

	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateFromPagerAdapter();
		}
	};

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * An empty body in this stub: the mode is ignored and tabs always share the width equally,
	 * whereas the library's TabLayout switches between fixed and scrollable tabs.
	 */
	public void setTabMode(int mode) {
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	public void setupWithViewPager(final ViewPager viewPager) {
		mViewPager = viewPager;
		mPagerAdapter = viewPager.getAdapter();
		if (mPagerAdapter == null) {
			throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
		}
		mPagerAdapter.registerDataSetObserver(mAdapterObserver);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position < mTabs.size() && mTabs.get(position) != mSelectedTab) {
					selectTab(mTabs.get(position));
				}
			}
		});
		mListener = new OnTabSelectedListener() {
			@Override
			public void onTabSelected(Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(Tab tab) {
			}

			@Override
			public void onTabReselected(Tab tab) {
			}
		};
		populateFromPagerAdapter();
	}

	private void populateFromPagerAdapter() {
		removeAllViews();
		mTabs.clear();
		mSelectedTab = null;
		int count = mPagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = mPagerAdapter.getPageTitle(i);
			final TextView view = new TextView(getContext());
			view.setText(title);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					getResources().getDisplayMetrics());
			view.setPadding(0, pad, 0, pad);
			final Tab tab = new Tab(i, view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tab);
				}
			});
			mTabs.add(tab);
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			addView(view, lp);
			showSelected(tab, false);
		}
		int current = mViewPager.getCurrentItem();
		if (current >= 0 && current < mTabs.size()) {
			mSelectedTab = mTabs.get(current);
			showSelected(mSelectedTab, true);
		}
	}

	private void showSelected(Tab tab, boolean selected) {
		tab.mView.setSelected(selected);
		tab.mView.setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_NORMAL_TEXT);
		tab.mView.setBackgroundColor(selected ? COLOR_SELECTED_BG : COLOR_NORMAL_BG);
	}

	private void selectTab(Tab tab) {
		Tab previous = mSelectedTab;
		if (previous == tab) {
			if (mListener != null) {
				mListener.onTabReselected(tab);
			}
			return;
		}
		if (previous != null) {
			showSelected(previous, false);
		}
		mSelectedTab = tab;
		showSelected(tab, true);
		if (previous != null && mListener != null) {
			mListener.onTabUnselected(previous);
		}
		if (mListener != null) {
			mListener.onTabSelected(tab);
		}
	}
}
