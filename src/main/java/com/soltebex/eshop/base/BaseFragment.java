/*
 * Base for the app's fragments. onCreateView stacks the shared head bar above the subclass's
 * content in a vertical LinearLayout, calling setTitle before setContentView. Whenever the
 * fragment becomes the visible one, it reports itself as the selected fragment to a host activity
 * that implements BackHandledInterface. That happens when it starts while shown, when it is
 * unhidden, or when it gets the visible hint while resumed. onStop asks the subclass to cancel its
 * requests. The head setters do nothing until onCreateView has found the head views.
 */
package com.soltebex.eshop.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltebex.eshop.R;
import com.soltebex.interfaces.BackHandledInterface;

/**
 * Fragment 基类：与 BaseActivity 一样，头部(layout_base_activity_head)在上，setContentView 返回的内容在下。
 * 显示时告诉实现了 BackHandledInterface 的界面自己是当前的 Fragment。
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach and used as the context for inflating and toasts; it is null before the
	 * fragment is attached.
	 */
	protected Activity mActivity;

	private RelativeLayout titleLayout;
	private TextView textView;
	private TextView backView;
	private TextView img_right;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the LinearLayout gives the head its default params when it
		// is added: full width and wrapped height.
		View titleView = View.inflate(mActivity, R.layout.layout_base_activity_head, null);
		titleLayout = (RelativeLayout) titleView.findViewById(R.id.topTitle);
		textView = (TextView) titleView.findViewById(R.id.top_title);
		backView = (TextView) titleView.findViewById(R.id.img_back);
		img_right = (TextView) titleView.findViewById(R.id.img_right);
		setTitle();
		View contentView = setContentView(mActivity);
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(titleView);
		// A MATCH_PARENT height inside the vertical layout lets the content fill the space left
		// below the head.
		layout.addView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	/** 设置头部 */
	protected abstract void setTitle();

	/** 内容 View */
	protected abstract View setContentView(Context context);

	/** 处理返回键，处理了返回 true */
	public abstract boolean onBackPressed();

	/** 取消本页的网络请求 */
	protected abstract void onCancelHttpRequest();

	@Override
	public void onStart() {
		super.onStart();
		// onHiddenChanged does not fire for a fragment that starts out shown, so the first
		// selection happens here.
		if (!isHidden() && getUserVisibleHint()) {
			setSelected();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setSelected();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives before the fragment is resumed is left to onStart, which checks
		// getUserVisibleHint.
		if (isVisibleToUser && isResumed()) {
			setSelected();
		}
	}

	private void setSelected() {
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}

	@Override
	public void onStop() {
		// Requests are cancelled before the superclass stops, and this happens on every stop,
		// including a move to the background.
		onCancelHttpRequest();
		super.onStop();
	}

	/**
	 * GONE also removes the head's space, so the content moves up to the top.
	 */
	public void setHeadViewVisiable(boolean visiable) {
		if (titleLayout != null) {
			titleLayout.setVisibility(visiable ? View.VISIBLE : View.GONE);
		}
	}

	public void setHeadViewBackGround(int resId) {
		if (titleLayout != null) {
			titleLayout.setBackgroundResource(resId);
		}
	}

	public void setBackViewVisiable(boolean visiable) {
		if (backView != null) {
			backView.setVisibility(visiable ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitleText(String str) {
		if (textView != null) {
			textView.setText(str);
		}
	}

	public void setTitleTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	/** 头部右边文字，有文字时显示 */
	public void setRightTextView(String str) {
		if (img_right != null) {
			img_right.setText(str);
			img_right.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
		}
	}

	public void setRightTextViewColor(int color) {
		if (img_right != null) {
			img_right.setTextColor(color);
		}
	}

	/** 头部右边按钮，icon 为 -1 时不换背景 */
	public void setRightButtonOnClickListener(int icon, final OnClickListener l) {
		if (icon != -1) {
			img_right.setBackgroundResource(icon);
		}
		img_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v);
			}
		});
	}

	public void showToast(String message) {
		// Does nothing when the fragment is detached or the message is null or empty.
		if (mActivity != null && !TextUtils.isEmpty(message)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
}
