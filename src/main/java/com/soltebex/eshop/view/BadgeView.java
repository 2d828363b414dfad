/*
 * The constructor styles the badge as a compact pill and then relies on applyTo to wrap the
 * target. The position and margin setters only store numbers and rerun applyLayoutParams, which
 * has an effect only once the badge sits in a FrameLayout. A private flag, changed only by show
 * and toggle, is what isShown reports.
 */
package com.soltebex.eshop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标控件右上角的小红圈数字。
 * 构造时把目标控件在其父布局中原位置换成一个 FrameLayout（沿用目标的布局参数），目标和角标都放进去。
 * 角标初始隐藏，show()/toggle() 控制显示。
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_RIGHT = 2;

	private boolean isShown = false;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH = 0;
	private int badgeMarginV = 0;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		// The side padding plus a 16dp minimum width and height keep one digit circular, while
		// longer numbers stretch into a pill. The 8dp radius is half that minimum height.
		int padH = dipToPixels(5);
		setPadding(padH, 0, padH, 0);
		setMinWidth(dipToPixels(16));
		setMinHeight(dipToPixels(16));
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadius(dipToPixels(8));
		bg.setColor(Color.parseColor("#E53935"));
		setBackground(bg);
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		// If the target has no ViewGroup parent, the badge is never placed, and the later setters
		// have no visible effect.
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		// The index and layout params are read before removeView, so the container takes the
		// target's exact slot and size rules.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// 目前只用到右上角
		if (badgePosition == POSITION_TOP_RIGHT) {
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			// Margins are in dp. setBadgeMargin(4) at density 2 gives 8px from the top and right
			// edges. Any other position value leaves gravity and margins unchanged.
			lp.setMargins(0, dipToPixels(badgeMarginV), dipToPixels(badgeMarginH), 0);
		}
		setLayoutParams(lp);
	}

	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyLayoutParams();
	}

	public void setBadgeMargin(int margin) {
		setBadgeMargin(margin, margin);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.badgeMarginH = horizontal;
		this.badgeMarginV = vertical;
		applyLayoutParams();
	}

	public void show() {
		isShown = true;
		setVisibility(View.VISIBLE);
	}

	public void toggle() {
		if (isShown) {
			isShown = false;
			setVisibility(View.GONE);
		} else {
			show();
		}
	}

	/**
	 * This replaces View.isShown, so callers get the badge's own flag instead of a visibility
	 * check up the parent chain.
	 */
	@Override
	public boolean isShown() {
		return isShown;
	}

	private int dipToPixels(int dip) {
		// The cast truncates the result: 5dp at density 1.5 becomes 7px, not 8.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
