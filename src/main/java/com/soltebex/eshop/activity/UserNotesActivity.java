/*
 * Shows a static notes layout under a title bar whose back icon finishes the activity.
 */
package com.soltebex.eshop.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;

public class UserNotesActivity extends BaseActivity {

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.title_bg);
		setTitleText(R.string.register_title);
		setBackViewVisiable(false);
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_usernotes);
	}

	/**
	 * Empty, because this screen issues no network requests, so there is nothing to cancel.
	 */
	@Override
	protected void onCancelHttpRequest() {

	}

}
