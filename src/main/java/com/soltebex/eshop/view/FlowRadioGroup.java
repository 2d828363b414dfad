/*
 * A hierarchy listener handles each direct child as it is added, and attach walks nested groups to
 * put one shared listener on every RadioButton present at that moment. When one of them becomes
 * checked, the shared listener unchecks every other RadioButton in the subtree and then reports
 * the checked id. mProtectFromCheckedChange blocks re-entry while those programmatic unchecks
 * fire.
 */
package com.soltebex.eshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 底部标签栏用的单选组：一个 LinearLayout，里面的 RadioButton 可以套在别的布局里
 * （例如角标 BadgeView 给按钮包上的 FrameLayout），同一时间只有一个被选中。
 */
public class FlowRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	private boolean mProtectFromCheckedChange = false;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks, and the events raised by the sweep itself, are ignored, so the sweep and
			// callback run once per newly checked button.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			mProtectFromCheckedChange = true;
			uncheckOthers(FlowRadioGroup.this, buttonView);
			mProtectFromCheckedChange = false;
			if (mOnCheckedChangeListener != null) {
				// A button without an id reports View.NO_ID, which is -1.
				mOnCheckedChangeListener.onCheckedChanged(FlowRadioGroup.this, buttonView.getId());
			}
		}
	};

	public FlowRadioGroup(Context context) {
		super(context);
		init();
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				attach(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	private void attach(View child) {
		if (child instanceof RadioButton) {
			RadioButton button = (RadioButton) child;
			button.setOnCheckedChangeListener(mChildListener);
			// A button that is already checked when it arrives wins over the others, and no group
			// callback fires for it.
			if (button.isChecked()) {
				mProtectFromCheckedChange = true;
				uncheckOthers(this, button);
				mProtectFromCheckedChange = false;
			}
		} else if (child instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) child;
			for (int i = 0; i < group.getChildCount(); i++) {
				attach(group.getChildAt(i));
			}
		}
	}

	private void uncheckOthers(ViewGroup group, View checked) {
		// The search runs over the whole subtree by reference, so the checked button stays checked
		// however deeply it is nested.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				if (child != checked && ((RadioButton) child).isChecked()) {
					((RadioButton) child).setChecked(false);
				}
			} else if (child instanceof ViewGroup) {
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}
}
